package com.ibm.config.shared;

import com.ibm.bss.json.JSONException;
import com.ibm.bss.json.JSONObject;
import com.ibm.config.featuretoggle.AbstractFeatureToggle;
import com.ibm.config.featuretoggle.FeatureToggleException;

public class SharedFeatureToggle extends AbstractFeatureToggle {

	//feature toggle files live in this dir
	private static final String SHARED_FT_PATH = "shared/";
	
	private static SharedFeatureToggle instance = null;

	private SharedFeatureToggle() {
		super(SHARED_FT_PATH);
	}

	/**
	 * Singleton instance of SharedFeatureToggle.
	 * 
	 * @return the shared instance
	 */
	public synchronized static SharedFeatureToggle getInstance() {
		if (instance == null) {
			instance = new SharedFeatureToggle();
		}
		return instance;
	}

	public synchronized static SharedFeatureToggle reloadInstance() {
		instance = new SharedFeatureToggle();
		return instance;
	}
	
	@Override
	public JSONObject getVendorFeature(String featureName, String vendorURN) throws FeatureToggleException {
		return trimURLsByEnvironment(super.getVendorFeature(featureName, vendorURN));
	}		
	
	/*Get feature url from feature json file
	 * @param feature name and vendorname
	 * */
	public String getUrl(String featureName, String vendorURN) throws FeatureToggleException{
		JSONObject feature = getVendorFeature(featureName, vendorURN);
		String url = feature.optString("url");
		return url;
	}
	
	/*Get feature url from feature json file
	 * @param feature name
	 * */
	public String getUrl(String featureName) throws FeatureToggleException{
		JSONObject feature = trimURLsByEnvironment(super.getFeature(featureName));
		return feature.optString("url");
	}	
	
	private JSONObject trimURLsByEnvironment(JSONObject feature) throws FeatureToggleException {
		try{
			if (feature.optBoolean("enabled", true)) {
				// check for
				// {"urls": { "d":"", "p":"", "t":"" }}
				// we want to pick out only ONE relevant url and place it into the
				// "url" value
				JSONObject urls = feature.optJSONObject("urls");
	
				if (urls != null) {					
					String url = urls.optString(envType);
					if (url != null) {
						feature.put("url", url);
						feature.remove("urls");
					}
				}
			}
		}catch(JSONException e){
			throw new FeatureToggleException(e);
		}
		return feature;
	}
}
