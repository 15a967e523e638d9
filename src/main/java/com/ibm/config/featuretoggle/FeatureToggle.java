/*
 * Loads JSON feature definitions from a directory under the shared configuration filesystem and
 * overlays per-topology and optional per-vendor override files onto a base file. Constructing the
 * singleton runs init, which derives the static basicPath from SharedSettings. Each public getter
 * appends the caller's subdirectory to basicPath and reads the "Features" array of
 * "features.json". Only when that array is non-empty does it read "features-<topology>.json" and,
 * if a vendor URN is given, "features-<vendorURN>.json". For every key of a base entry, a server
 * value beats a vendor value, which beats the base value.
 */
package com.ibm.config.featuretoggle;

import com.ibm.bss.json.JSONArray;
import com.ibm.bss.json.JSONException;
import com.ibm.bss.json.JSONObject;
import com.ibm.bss.json.factory.JSONFactory;
import com.ibm.config.shared.SharedSettings;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FeatureToggle {

	/**
	 * Created lazily by getInstance; reloadInstance replaces it.
	 */
	private static FeatureToggle s_featureToggles;
	
	/**
	 * Static, and reassigned by init on every construction, so all instances read the same
	 * settings and basicPath.
	 */
	private static SharedSettings settings = null;

	private static final String FEATURES_MAIN_DIR = "features";
	private static final String FEATURES_ARRAY = "Features";
	
	private static final String FEATURES_FILE_NAME = "features.json";
	private static final String FEATURE_FILE_PREFIX = "features-";
	private static final String FEATURE_FILE_SUFFIX = ".json";

	private static final String FEATURE_NAME = "name";
	public static final String JSON_ENTRY_ENABLED = "enabled";
	
	private static String basicPath;
	private static final String BSS = "bss";
	private static final String SCX = "scx";
	private static final String TEST = "test";
	
	
	/**
	 * Example with "/" as separator: configFS "/cfg" and junit_test "TRUE" give
	 * "/cfg/features/test/bss/".
	 */
	private static void init() {

		settings = SharedSettings.getInstance();

		String configFS = settings.getConfigFS();
		StringBuffer buffer = new StringBuffer(configFS);
		buffer.append(File.separator);
		buffer.append(FEATURES_MAIN_DIR);
		buffer.append(File.separator);
		
		String test = settings.getProperty("junit_test");
		String isBss = settings.getProperty("bss_is_identity_provider");

		// The test flag is compared ignoring case.
		if ((test != null) && (test.equalsIgnoreCase("true"))) {
			buffer.append(TEST);
			buffer.append(File.separator);
		}
		
		// Only a present value other than exactly "true" (case-sensitive) selects scx; an absent
		// property selects bss, and so does "true".
		if ((isBss != null) && (!"true".equals(isBss))) {
			buffer.append(SCX);
		} else {
			buffer.append(BSS);
		}
		
		buffer.append(File.separator);
		basicPath = buffer.toString();
	}

	private FeatureToggle() {
		init();
	}

	public static synchronized FeatureToggle getInstance() {
		if (s_featureToggles == null) {
			s_featureToggles = new FeatureToggle();
		}
		return s_featureToggles;
	}

	/**
	 * Replace the FeatureToggle singleton with a freshly initialized instance.
	 * @return
	 */
	public static synchronized FeatureToggle reloadInstance() {
			// Earlier instances stay usable, but they see the new static settings and basicPath
			// because init overwrites both.
			s_featureToggles = new FeatureToggle();
			return s_featureToggles;
	}
	
	public JSONObject getFeaturesAsJSON(String featureFileDir) throws FeatureToggleException
	{
		return getFeaturesAsJSON( featureFileDir, null);
	}

	/**
	 * Returns an empty object when the base file is missing, has no entries, or the directory is
	 * absent; override files are then not read at all.
	 */
	public JSONObject getFeaturesAsJSON(String featureFileDir, String vendorURN) throws FeatureToggleException
	{
		File dir = getFeatureDir(featureFileDir);
			
		JSONObject featureMap = JSONFactory.createJSONObject();
			
		JSONArray features = getFeaturesArray(dir, null);
		if( features != null && features.length() > 0 ){
			
			// A topology named "t1" selects "features-t1.json".
			JSONArray server_features = getFeaturesArray(dir, settings.getTopologyName());
			JSONArray vendor_features = null;
			if( vendorURN != null ){
				vendor_features = getFeaturesArray(dir, vendorURN);
			}
			
			featureMap = mergeArrayToJSON(features, server_features, vendor_features);
		}
		
		return featureMap;
	}
	
	
	public Map<String, JSONObject> getFeaturesJson(String featureFileDir) throws FeatureToggleException
	{
		return getFeaturesJson( featureFileDir, null);
	}

	/**
	 * Same merge as getFeaturesAsJSON, but collected into a TreeMap, so iteration follows
	 * feature-name order.
	 */
	public Map<String, JSONObject> getFeaturesJson(String featureFileDir, String vendorURN) throws FeatureToggleException
	{
		File dir = getFeatureDir(featureFileDir);
			
		Map<String, JSONObject> featureMap = new TreeMap<String, JSONObject>();
			
		JSONArray features = getFeaturesArray(dir, null);
		if( features != null && features.length() > 0 ){
			
			JSONArray server_features = getFeaturesArray(dir, settings.getTopologyName());
			JSONArray vendor_features = null;
			if( vendorURN != null ){
				vendor_features = getFeaturesArray(dir, vendorURN);
			}
			
			featureMap = mergeArray(features, server_features, vendor_features);
		}
		
		return featureMap;
	}
	
	public JSONObject getFeatureJson(String featureFileDir, String featureName) throws FeatureToggleException
	{
		return getFeatureJson( featureFileDir, featureName, null );
	}
		
	/**
	 * Returns null when the base file lacks the feature; override files can adjust a feature but
	 * cannot add one.
	 */
	public JSONObject getFeatureJson(String featureFileDir, String featureName, String vendorURN) throws FeatureToggleException
	{
		JSONObject feature = null;
		
		if( featureName == null || featureName.length() == 0 ){
			throw new FeatureToggleException("featureName is required");
		}

		File dir = getFeatureDir(featureFileDir);

		JSONArray features = getFeaturesArray(dir, null);
		if( features != null && features.length() > 0 ){

			feature = getFeatureObject( features, featureName );
			if( feature != null ){

				JSONArray server_features = getFeaturesArray(dir, settings.getTopologyName());
				JSONObject server_object = getFeatureObject( server_features, featureName );

				JSONArray vendor_features = null;
				JSONObject vendor_object = null;
				if( vendorURN != null ){
					vendor_features = getFeaturesArray(dir, vendorURN );
					vendor_object = getFeatureObject( vendor_features, featureName );
				}

				// With no override entry, the base object is returned as loaded instead of being
				// rebuilt by mergeObject.
				if( server_object != null || vendor_object != null ){
					feature = mergeObject(featureName, feature, server_object, vendor_object );
				}
			}
		}
		
		return feature;
	}

	/**
	 * Returns null when the directory or file is absent or loadFromFile yields null; a
	 * JSONException from reading the "Features" array becomes a FeatureToggleException.
	 */
	private JSONArray getFeaturesArray( File dir, String suffix ) throws FeatureToggleException
	{
		JSONArray features = null;
		
		File file = getFeatureFile(dir, suffix);
		if( file != null && file.exists() ){
			JSONObject featuresObject = settings.loadFromFile(file);
			
			if( featuresObject != null ){
				try
				{
					features = featuresObject.getJSONArray( FEATURES_ARRAY );
					 
				} catch (JSONException e)
				{
					throw new FeatureToggleException(e);
				}
			}
		}
		
		return features;
	}

	/**
	 * Null suffix selects "features.json"; suffix "abc" selects "features-abc.json". Returns null
	 * when dir is not an existing directory.
	 */
	private File getFeatureFile(File dir, String suffix) {

		File featureFile = null;

		if (dir != null && dir.exists() && dir.isDirectory()) {
			
			String fileName = FEATURES_FILE_NAME;

			if (suffix != null) {
				// Append the prefix and extension
				fileName = FEATURE_FILE_PREFIX + suffix + FEATURE_FILE_SUFFIX;
			}
			
			featureFile = new File(dir, fileName);
		}

		return featureFile;
	}

	/**
	 * Plain string concatenation with no checks, so "app" becomes basicPath + "app", and ""
	 * resolves to basicPath itself.
	 */
	private File getFeatureDir( String featureFileDir ) throws FeatureToggleException
	{
		if ((featureFileDir == null)) {
			throw new FeatureToggleException("Feature toogles need to be placed under specific feature directory");
		} else {

			String featureDir = basicPath + featureFileDir;
			
			return new File( featureDir );
		}
	}

	/**
	 * Linear scan returning the first entry whose name matches; later duplicates are ignored. A
	 * null array yields null.
	 */
	private JSONObject getFeatureObject(JSONArray array, String featureName ) {

		JSONObject featureObject = null;
		if( array != null ){
			for( int i = 0; i < array.length(); i++ ){
				
				JSONObject feature = array.optJSONObject( i );
				String value = feature.optString(FEATURE_NAME);
				if ((value != null) && value.equals(featureName)) {
					featureObject = feature;
					break;
				}
			}
		}
			
		return featureObject;
	}
	
	
	/**
	 * A base entry without a name raises JSONException, wrapped here. If two base entries share a
	 * name, the later one replaces the earlier in the map.
	 */
	private Map<String,JSONObject> mergeArray( JSONArray features, JSONArray server_features, JSONArray vendor_features ) throws FeatureToggleException
	{
		Map<String,JSONObject> featureMap = new TreeMap<String, JSONObject>();
	
		try{
			
			for( int i = 0; i < features.length(); i++ ){
				
				JSONObject feature_object = features.getJSONObject( i );
				String name = feature_object.getString( FEATURE_NAME );

				JSONObject server_object = getFeatureObject( server_features, name );

				JSONObject vendor_object = getFeatureObject( vendor_features, name );
				
				JSONObject merged_object = mergeObject( name, feature_object, server_object, vendor_object );
				
				featureMap.put(name, merged_object);
			}
			
		}catch(JSONException e ){
			throw new FeatureToggleException(e);
		}
		
		return featureMap;
	}

	private JSONObject mergeArrayToJSON( JSONArray features, JSONArray server_features, JSONArray vendor_features ) throws FeatureToggleException
	{
		JSONObject featureMap = JSONFactory.createJSONObject();
	
		try{
			
			for( int i = 0; i < features.length(); i++ ){
				
				JSONObject feature_object = features.getJSONObject( i );
				String name = feature_object.getString( FEATURE_NAME );

				JSONObject server_object = getFeatureObject( server_features, name );

				JSONObject vendor_object = getFeatureObject( vendor_features, name );
				
				JSONObject merged_object = mergeObject( name, feature_object, server_object, vendor_object );
				
				featureMap.put(name, merged_object);
			}
			
		}catch(JSONException e ){
			throw new FeatureToggleException(e);
		}
		
		return featureMap;
	}
	
	/**
	 * Example: base {name:a, enabled:false, url:x}, server {enabled:true}, vendor {enabled:false,
	 * url:y} gives {name:a, enabled:true, url:y}. Only keys present in the base entry appear, so
	 * keys found only in overrides are dropped. The name comes from the argument.
	 */
	private JSONObject mergeObject( String name, JSONObject feature_object, JSONObject server_object, JSONObject vendor_object ) throws FeatureToggleException
	{
		JSONObject mergedObject = JSONFactory.createJSONObject();
		
		try{
			
			mergedObject.put( FEATURE_NAME, name );
			
			Iterator<String> keys = feature_object.keys();
			while( keys.hasNext() ){
				String key = keys.next();
				
				if( !key.equals( FEATURE_NAME ) ){	
					Object orig_obj = feature_object.get(key);
					
					// First check the server id entry
					Object obj = getEntryObject( server_object, key );
					
					// If not present, check the vendor
					if( obj == null ){
						obj = getEntryObject( vendor_object, key );
					}
					
					if( obj != null ){
						mergedObject.put(key,obj);
					}else{
						mergedObject.put(key, orig_obj );
					}
				}
			}
			
		}catch(JSONException e ){
			throw new FeatureToggleException(e);
		}
		
		return mergedObject;
	}
	
	/**
	 * Returns null for a null override or a missing key, because the JSONException is swallowed;
	 * the caller then falls through to the next source.
	 */
	private Object getEntryObject( JSONObject overrideObject, String key )
	{
		Object obj = null;
		
		if( overrideObject != null ){
			try{
				obj = overrideObject.get(key);
			}catch(JSONException jsone ) {
				// ignore
			}
		}
		
		return obj;
	}
	
	
}
