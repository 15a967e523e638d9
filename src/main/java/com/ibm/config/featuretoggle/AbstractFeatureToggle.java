package com.ibm.config.featuretoggle;

import com.ibm.bss.json.JSONObject;
import com.ibm.config.shared.SharedSettings;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent of concrete feature classes.
 *
 */
public abstract class AbstractFeatureToggle{

	public static final String envType = SharedSettings.getInstance().getProperty(FeatureConstants.PROP_ENV_TYPE);
	
	private static final Logger LOG = LoggerFactory.getLogger(AbstractFeatureToggle.class);
	
	protected FeatureToggle featureToggle = FeatureToggle.getInstance();

	private final String featureFileDir;
	
	private Map<String, JSONObject> features;
	
	private final Map<String,Map<String,JSONObject>> vendor_features = new TreeMap<String,Map<String,JSONObject>>();
	
	public AbstractFeatureToggle(String myFeatureFileDir)
	{
		this.featureFileDir = myFeatureFileDir;
		
		LOG.debug("AbstractFeatureToggle instanctiated for " + myFeatureFileDir);
	}
	
	public String getFeaturePath() {
		return featureFileDir;
	}
	
	public Map<String, JSONObject> getFeaturesMap(String featureFileDir) throws FeatureToggleException {
		return featureToggle.getFeaturesJson(featureFileDir);
	}
	
	public Map<String, JSONObject> getFeaturesMap(String featureFileDir, String vendorURN) throws FeatureToggleException {
		return featureToggle.getFeaturesJson(featureFileDir, vendorURN);
	}
	
	public JSONObject getFeature(String featureFileDir, String featureName) throws FeatureToggleException {
		return featureToggle.getFeatureJson(featureFileDir, featureName);
	}
	
	public JSONObject getFeature(String featureFileDir, String featureName, String vendorName) throws FeatureToggleException {
		return featureToggle.getFeatureJson(featureFileDir, featureName, vendorName);
	}
	
	/**
	 * Get the map of all defined features for this class 
	 * @return
	 * @throws FeatureToggleException
	 */
	public Map<String,JSONObject> getFeatureMap() throws FeatureToggleException
	{
		if( features == null ){
			
			features = getFeaturesMap(featureFileDir);
			
		}
		
		return features;
		
	}

	/**
	 * Get the definition for a particular feature name
	 * @param featureName
	 * @return
	 * @throws FeatureToggleException
	 */
	public JSONObject getFeature( String featureName ) throws FeatureToggleException
	{
		if( features != null ){
			
			return features.get( featureName );
			
		}else{
			
			return getFeatureMap().get( featureName );
			
		}
	}
	
	/**
	 * Get the map of all the defined vendor features
	 * @param vendorURN
	 * @return
	 * @throws FeatureToggleException
	 */
	public Map<String, JSONObject> getVendorFeatureMap( String vendorURN) throws FeatureToggleException
	{
		
		Map<String, JSONObject> vFeatures = null;
		
		if( vendor_features != null && vendor_features.containsKey(vendorURN) ){
			
			vFeatures = vendor_features.get(vendorURN);
			
		}else{
			
			vFeatures = getFeaturesMap(featureFileDir, vendorURN);
			
			vendor_features.put(vendorURN, vFeatures);
			
		}

		return vFeatures;
	}
	
	/**
	 * Get the feature the definition for a particular vendor.
	 * @param featureName
	 * @param vendorURN
	 * @return
	 * @throws FeatureToggleException
	 */
	public JSONObject getVendorFeature( String featureName, String vendorURN ) throws FeatureToggleException
	{
		JSONObject vFeature = null;
		
		if( vendor_features != null && vendor_features.containsKey(vendorURN) ){
			
			vFeature = vendor_features.get(vendorURN).get(featureName);
			
		}else{
			
			vFeature = getVendorFeatureMap(vendorURN).get(featureName);
			
		}
		
		return vFeature;
	}
	
	/**
	 * Return the 'enabled' status of a feature based on the JSONObject definition
	 * @param feature The feature reference.
	 * @return
	 */
	public boolean isFeatureEnabled( JSONObject feature )
	{
		boolean enabled = false;
		
		if( feature != null && feature.length() > 0 ){
			enabled = feature.optBoolean(FeatureConstants.FEATURE_PROP_ENABLED,true);
		}
		
		return enabled;
	}

	/**
	 * Return the 'enabled' status of the named feature
	 * @param featureName The feature name.
	 * @return
	 * @throws FeatureToggleException 
	 */
	public boolean isFeatureEnabled( String featureName ) throws FeatureToggleException
	{
		JSONObject feature = getFeature(featureName);
		
		return isFeatureEnabled(feature);
	}

	/**
	 * Return the 'enabled' status of the named feature for a specific vendor. If the feature is not
	 * specifically defined for the vendor, return the default version.
	 * @param featureName The feature name.
	 * @param vendorURN The vendor identifier.
	 * @return
	 * @throws FeatureToggleException
	 */
	public boolean isFeatureEnabled( String featureName, String vendorURN ) throws FeatureToggleException
	{
		if( vendorURN != null && vendorURN.length() > 0 ){
			JSONObject vFeature = getVendorFeature(featureName, vendorURN);
			return isFeatureEnabled(vFeature);
		}
		
		return isFeatureEnabled(featureName);
		
	}
}
