package com.ibm.config.shared;

import com.ibm.bss.json.JSONArray;
import com.ibm.bss.json.JSONException;
import com.ibm.bss.json.JSONObject;
import com.ibm.bss.json.factory.JSONFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SharedSettings {
	public final static String CONFIG_FS_KEY = "ConfigFS";
	public final static String CONFIG_SHARED_SUFFIX_KEY = "ConfigSharedSuffix";
	public final static String DATA_FS_KEY = "DataFS";
	public final static String TOPOLOGY_KEY = "Topology";
	public final static String MODE_KEY = "ApolloMode";
	public final static String TOPOLOGY_FILE_PREFIX    = "topology-";
	public final static String TOPOLOGY_FILE_SUFFIX    = ".json";
	public final static String TOPOLOGY_FILE_SHARED    = TOPOLOGY_FILE_PREFIX + "shared" + TOPOLOGY_FILE_SUFFIX;
	public final static String LOCAL_FILE              = "local.json";
	public final static String REBRANDED_OFFERINGS_FILE = "offerings-rebrand.json";
	public final static String BUSINESS_SERVICES_FILE  = "business-services.json";
	public final static String SHARED_SERVICES_FILE    = "sharedServices.json";
	public final static String REBRANDED_SHARED_SERVICES_FILE = "sharedServices-rebrand.json";
	public final static String DB_SERVERS_FILE         = "db_servers.json";
	
	public final static String PROP_COMP_KEY = "prop";
	public final static String SERVER_COMP_KEY = "server";
	public final static String DATA_FS_PROPERTY = "data_fs";
	public final static String LOCAL_FS_PROPERTY = "local_fs";
	public final static String CONFIG_FS_PROPERTY = "config_fs";
	public final static String ENABLED_REBRANDING_PROPERTY = "enabled_rebranding";

	// Property key for the s2s token
	public final static String PROP_S2S_TOKEN = "s2stoken";
	// Set to true if this data center is the DR primary site
	public final static String PROP_DR_PRIMARY = "dr_primary";	

	private final static Logger LOG = Logger.getLogger(SharedSettings.class.getName());
	
	private static SharedSettings s_settings;

	private String configFS;
	private String dataFS;
	private String topologyName;
	// combined topology
	private JSONObject topologyObj;
	private JSONArray offeringsArray;
	private JSONObject sharedServicesObj;
	private final String DWH_EVENTS_DESCRIPTION_FILE = "dwh-events-description.json";

	
	// Internal tracking for number of properties that are missing.
	private static int numMissingProps = 0;

	/*
	 * This is a list of properties that could be overridden during a unit test.  This allows tests
	 * to not require files or write to folders that would be hard to maintain.
	 */
	private HashMap<String, String> unitTestProperties;
	
	// cache to hold TextProviderHelper instances
	private static Map<String,TextProviderHelper> s_TextProviderHelperCache = new HashMap<String,TextProviderHelper>();

	// Shared service holding the component versions
	private static final String VERSIONING = "versioning";

	SharedSettings(boolean dumpSettings) {
		init(dumpSettings);
	}

	/**
	 * Created lazily on the first call. reloadInstance replaces the shared instance, but callers
	 * that kept the old one still see its values.
	 */
	public static synchronized SharedSettings getInstance() {
		if (s_settings == null) {
			s_settings = new SharedSettings(false);
		}
		return s_settings;
	}
	
	/**
	 * Reloads the settings, e.g. in between unit test runs after setting various System properties.
	 */
	public static synchronized SharedSettings reloadInstance() {
		s_settings = new SharedSettings(false);
		return s_settings;
	}
	
	/**
	 * Return TextProviderHelper instance that corresponds to bundleName and locale
	 */
	public TextProviderHelper getTextProviderHelper(String bundleName, Locale locale) throws FileNotFoundException, IOException {
		TextProviderHelper _textProviderHelper = null;
		// The cache is static, so helpers are shared by all instances and survive reloadInstance.
		// The key joins bundleName with the locale's string form.
		synchronized (s_TextProviderHelperCache) {
			_textProviderHelper = s_TextProviderHelperCache.get(bundleName+locale);
			if (_textProviderHelper == null) {
				_textProviderHelper = new TextProviderHelper(bundleName, locale);
				s_TextProviderHelperCache.put(bundleName+locale, _textProviderHelper);
			}
		}
		return _textProviderHelper;
	}
	
	/**
	 * Return TextProviderHelper instance that corresponds to bundleName and locale
	 */
	public TextProviderHelper getTextProviderHelper(String bundleName, Locale locale, String directory) throws FileNotFoundException, IOException {
		TextProviderHelper _textProviderHelper = null;
		synchronized (s_TextProviderHelperCache) 
		{
			// directory is appended to the key, so the same bundle and locale in another directory
			// gets its own helper.
			_textProviderHelper = s_TextProviderHelperCache.get(bundleName+locale+directory);
			if (_textProviderHelper == null) {
				_textProviderHelper = new TextProviderHelper(bundleName, locale, directory);
				s_TextProviderHelperCache.put(bundleName+locale+directory, _textProviderHelper);
			}
		}
		return _textProviderHelper;
	}

	/**
	 * Returns a new transformed string where all instances of ${}'s in source are
	 * replaced by lookups on topology.
	 * 
	 * Lookups are expected to be ${component.key}.
	 * 
	 * Example: "This is ${footer.host}/path" would return a string where
	 * ${footer.host} is replaced by topology.footer[host].
	 * 
	 * @param topology
	 * @param source
	 * @return
	 */
	public static String transformConfigString(JSONObject topology, StringBuffer source, String sourceName) {
		// Placeholders are replaced left to right. Substituted text goes into buff and is never
		// rescanned, because the search resumes in source after the closing brace. Example: with
		// topology {footer:{host:"h"}}, "x ${footer.host}/p" becomes "x h/p". A null source
		// returns null; a null topology returns source unchanged.
		String transformed = null;
		if (topology != null && source != null) {
			char charArray[] = new char[source.length()];
			source.getChars(0, source.length(), charArray, 0);
			
			StringBuffer buff = new StringBuffer(source.length());
			int last = 0;
			int start = source.indexOf("${", last);
			while (start != -1) {
			    String replacement = "";
			    // The component ends at the first dot after "${", so in ${a.b.c} the component is
			    // "a" and the key is "b.c".
			    int dot = source.indexOf(".", start);
			    int end = source.indexOf("}", start);
			    
			    // No closing }?  bail
			    if (end == -1) {
				LOG.log(Level.SEVERE, "Missing closing } at position " + start
					+ " in source="+sourceName);
			    	// A missing } discards any replacements already made and returns the source
			    	// text as it was.
			    	return source.toString();
			    }
			    
			    // No . or doesn't come before the } for a variable
			    if (dot == -1 || dot > end) {
				// The whole ${...} text, braces included, is kept verbatim and counted as missing.
				replacement = source.substring(start, end + 1);
				LOG.log(Level.WARNING, 
					"Missing replacement argument " + replacement + " at position " + start
					+ " in source=" + sourceName);
				numMissingProps++;
			    	
			    } else {
			    	
				String comp = source.substring(start + 2, dot).trim();
				String key = source.substring(dot + 1, end).trim();
				JSONObject lookup = topology.optJSONObject(comp);
				try {
				    if (lookup != null) {
					replacement = lookup.getString(key);
				    } else {
					LOG.log(Level.WARNING,
						"Missing replacement argument component " + comp + " at position " +start
						+ " in source=" + sourceName + " ${" + comp + "." + key + "}");
					// Unresolved placeholders are written back unchanged so the output still shows
					// what was missing.
					replacement = "${" + comp + "." + key + "}";
					numMissingProps++;
				    }
				} catch (JSONException e) {
				    LOG.log(Level.WARNING,
					    "Missing replacement argument key ${" + comp + "." + key + "} at position " + start
					    + " in source=" + sourceName);
				    replacement = "${" + comp + "." + key + "}";
				    numMissingProps++;
				}
			    }
			    
			    // charArray lets the text between placeholders be appended by range instead of
			    // building substrings.
			    buff.append(charArray, last, start - last);
			    buff.append(replacement);
			    last = end+1;
			    start = source.indexOf("${", last);
			}
			// Put the rest of the text around the shared settings directly
			buff.append(charArray, last, charArray.length - last);
			transformed = buff.toString();
			
		} else if (source != null) {
			transformed = source.toString();
		}
		return transformed;
	}

	/**
	 * Counts unresolved placeholders across all transforms since the last init. The counter is
	 * static and every constructor call resets it, including the ones made by reloadProperty and
	 * reloadServerProp.
	 */
	public static int getNumMissingProps() {
		return numMissingProps;
	}

	/**
	 * Loads the specified file for a component and return JSON object for contents.
	 * @param compName
	 * @param configFileName
	 * @return
	 */
	public JSONObject loadComponentConfig(String compName, String configFileName) {
		File configFile = new File(new File(configFS, compName), configFileName);
		return loadFromFile(configFile);
	}
	
	public JSONObject loadFromFile(File file) {
		return loadFromFile(file, topologyObj);
	}
	
	public JSONArray loadArrayFromFile(File file) {
		return loadArrayFromFile(file, topologyObj);
	}
	
	/**
	 * Loads this file, then writes to a temp file where
	 * variables have been filled in.
	 * The temp file is marked deleteOnExit.
	 * @param compName
	 * @param configFileName
	 * @param extension
	 * @return
	 */
	public File transformToTempFile(String compName, String configFileName, String extension) {
		// Placeholders resolve against the final topologyObj. Returns null when the source file
		// cannot be read.
		File configFile = new File(new File(configFS, compName), configFileName);
		String asString = readAndTransform(configFile, topologyObj);
		File tempFile = null;
		if (asString != null) {
			try {
			    tempFile = File.createTempFile("tmp_apollocfg_", extension);
			    tempFile.deleteOnExit();
			    try (FileWriter out = new FileWriter(tempFile)) {
			    	out.write(asString);
			    }
			} catch (IOException e) {
			    LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
		
		return tempFile;
	}
	
	/**
	 * Reads text from a file, then replaces any variables with the topology provided.
	 * @param file
	 * @param topology
	 * @return
	 */
	String readAndTransform(File file, JSONObject topology) {
		// Every line, the last included, is written back with a single '\n', so CRLF endings
		// become LF and a non-empty result always ends with a newline. An empty file gives "".
		// Returns null if the file cannot be read.
		String asString = null;
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
		    StringBuffer buff = new StringBuffer();
		    String line;
		    while ((line = in.readLine()) != null) {
		    	buff.append(line);
		    	buff.append('\n');
		    }
		    if (topology != null) {
				asString = transformConfigString(topology, buff, file.getName());
			} else {
				asString = buff.toString();
			}
		} catch (FileNotFoundException e) {
		    LOG.log(Level.SEVERE, "File should have been there, but got " + e.getLocalizedMessage(), e);
		} catch (IOException e) {
		    LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return asString;
	}

	// Get the event detail
	public JSONObject getEventDetails(String eventId){
		// The local topology is null, so the events file is parsed without placeholder
		// substitution. Any failure is printed and yields null, as does an event id that is not in
		// the file.
		JSONObject newObj = null;
		JSONObject topology = null;
		JSONObject properties = null;
		try {
			newObj = loadFromFile(new File(configFS, DWH_EVENTS_DESCRIPTION_FILE), topology);
			if (newObj.has(eventId))
				properties = (JSONObject) newObj.get(eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * Loads the specified file to a JSONObject with the supplied topology and returns it.
	 * This method does not set any values, so references to it may become out of date if 
	 * a value is changed in that file at runtime.
	 * @param file
	 * @param topology
	 * @return
	 */
	JSONObject loadFromFile(File file, JSONObject topology) {
		// Returns null when the file cannot be read or its text does not parse; errors are only
		// logged.
		JSONObject newObj = null;
		try {
			String asString = readAndTransform(file, topology);
			if (asString != null) {
				newObj = JSONFactory.createJSONObject().parse(asString);
			}
		} catch (JSONException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			// TODO:  Do we need a runtime exception here?
		}
		return newObj;
	}

	/**
	 * Loads the specified file to a JSONArray with the supplied topology and returns.
	 * This method does not set any values, so references to it may become out of date if 
	 * a value is changed in that file at runtime.
	 * @param file
	 * @param topology
	 * @return
	 */
	JSONArray loadArrayFromFile(File file, JSONObject topology) {
		JSONArray newArray = null;
		try {
			String asString = readAndTransform(file, topology);
			if (asString != null) {
				newArray = JSONFactory.createJSONArray().parse(asString);
			}
		} catch (JSONException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			// TODO:  Do we need a runtime exception here?
		}
		return newArray;
	}

	/*
	 * Recursively overlay source onto dest
	 */
	private void overrideJSON(JSONObject dest, JSONObject source) {
		// Nested objects present on both sides are merged key by key; every other value, arrays
		// included, replaces the one in dest. Example: dest {prop:{a:1,b:2}} overlaid with source
		// {prop:{b:3}} gives {prop:{a:1,b:3}}.
		Iterator iter = source.keys();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			try {
				Object value = source.get(key);
				if (value instanceof JSONObject) {
					if (dest.has(key)) {
						JSONObject levelDest = dest.getJSONObject(key);
						overrideJSON(levelDest,(JSONObject)value);
					}else {
						dest.put(key, value);
					}
				}else {
					dest.put(key, value);
				}
			} catch (JSONException e) {
				LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * Sets prop.<propName> on dest. dest must already hold a "prop" object; otherwise the
	 * exception is logged and nothing is set.
	 */
	private void overrideProp(JSONObject dest, String propName, String value) {
			try {
				JSONObject prop = dest.getJSONObject(PROP_COMP_KEY);
				prop.put(propName, value);
			} catch (JSONException e) {
				LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
	}
	
	private void migrateConfig(File configFSFile) {
	    //
	    // one time migration of db_servers.json to local.json
	    //
	    // once db_servers.json is migrated to local.json this block won't execute again
	    //
	    File localFile = new File(configFSFile, LOCAL_FILE);
	    if (!localFile.exists()) {
		boolean writeLocal = false;
		JSONObject local = JSONFactory.createJSONObject();
		JSONObject destProp = JSONFactory.createJSONObject();
		JSONObject destServer = JSONFactory.createJSONObject();
		try {
			local.put(PROP_COMP_KEY, destProp);
			local.put(SERVER_COMP_KEY, destServer);
		} catch (JSONException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
			
		}
		
		File db_serversFile = new File(configFSFile, DB_SERVERS_FILE);
		if (db_serversFile.exists()) {
		    LOG.warning(DB_SERVERS_FILE + " file still exists, migrating to " + LOCAL_FILE + ".");
		    
		    JSONObject dbServers = loadFromFile(db_serversFile, null); // note the null
		    if (dbServers != null) {
			// Copies db2.server to server.db2, and db2.devPrefix, db2.user and db2.password to
			// prop.dev_prefix, prop.db2_user and prop.db2_password.
			JSONObject db2 = dbServers.optJSONObject("db2");
			if (db2 != null) {
			    String server = db2.optString("server");
			    String devPrefix = db2.optString("devPrefix");
			    String user = db2.optString("user");
			    String password = db2.optString("password");
			    try {
				if (server != null) {
					destServer.put("db2", server);
					writeLocal = true;
				}
			    } catch (JSONException e) {LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);}
			    
			    try {
				if (devPrefix != null) {
					destProp.put("dev_prefix", devPrefix);
					writeLocal = true;
				}
			    } catch (JSONException e) {LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);}
			    try {
				if (user != null) {
					destProp.put("db2_user", user);
					writeLocal = true;
				}
			    } catch (JSONException e) {LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);}
			    try {
				if (password != null) {
					destProp.put("db2_password", password);
					writeLocal = true;
				}
			    } catch (JSONException e) {LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);}
			}
		    }
		}
		// local.json is written only when at least one value was copied. Without a usable
		// db_servers.json it stays absent, so the migration is tried again on the next start.
		if (writeLocal) {
		    try (BufferedWriter out = new BufferedWriter(new FileWriter(localFile, true))) {
			// Indented by 3 spaces per level.
			String localText = local.toString(3);
			out.write(localText);
		    } catch (IOException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
		    } catch (JSONException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage(), e);
		    }
		}
	    }
	}
	
	/**
	 * Builds topologyObj in two passes. The first pass reads topology-shared.json,
	 * topology-<name>.json and local.json without substitution and overlays them in that order
	 * into a mapper. The second pass rereads the same files with ${comp.key} placeholders resolved
	 * against that mapper, so any of the three files may refer to values defined in another.
	 */
	private void bootstrapTopology(File configFSFile) {
		JSONObject tempLocal = null;
		JSONObject tempSharedTopology = null;
		JSONObject tempTopology = null;
		JSONObject tempTopologyMapper = null;
		
	    migrateConfig(configFSFile);

		File topologySharedFile = new File(configFSFile, TOPOLOGY_FILE_SHARED);
		File topologyFile = new File(configFSFile, TOPOLOGY_FILE_PREFIX + this.topologyName + TOPOLOGY_FILE_SUFFIX);
		File localFile = new File(configFSFile, LOCAL_FILE);
		LOG.info("Using Topology file: " + topologyFile);
		if (topologyFile.exists()) {
		    // First need to read purely the shared and topology to figure out what the
		    // datafs is, then we can override any shared settings
		    tempSharedTopology = loadFromFile(topologySharedFile, null);
		    tempTopology = loadFromFile(topologyFile, null); // note the null so we don't replace yet
		    // A null here means the named topology file could not be read or parsed; topologyObj
		    // then stays null and later lookups return null.
		    if (tempTopology == null)
			return;
		    if (tempSharedTopology != null) {
			// now we need to overlay topologyShared and topology to get a primitive view
			tempTopologyMapper = tempSharedTopology;
			// overrideJSON changes its destination in place, so the shared object itself becomes
			// the merged mapper.
			overrideJSON(tempTopologyMapper, tempTopology);
		    } else {
			tempTopologyMapper = tempTopology;
		    }
		    
		    if (localFile.exists()) {
			tempLocal = loadFromFile(localFile, null);
			if (tempLocal != null) {
				overrideJSON(tempTopologyMapper, tempLocal);
			}
		    }
		    
		    // read the dataFS from system property, falling back to the environment
		    dataFS = System.getProperty(SharedSettings.DATA_FS_KEY);
		    if (dataFS == null) {
			LOG.fine("DataFS not found as System property, checking environment");
			dataFS = System.getenv(SharedSettings.DATA_FS_KEY);
			if (dataFS != null) {
	            LOG.info("DataFS found as environment property :"+ dataFS);
	        }else{
	            LOG.info("DataFS not found as environment property :"+ dataFS);
	        }
		    }
	        
		    // a dataFS found this way overrides the "prop.data_fs" property
		    if (dataFS != null) {
				// data_fs and config_fs are written into the mapper so that placeholders such as
				// ${prop.data_fs} resolve to them in the second pass.
				overrideProp(tempTopologyMapper, SharedSettings.DATA_FS_PROPERTY , dataFS);
			}else{
			    LOG.severe( SharedSettings.DATA_FS_PROPERTY + " was not found as System property or Environment variable");
			}
	        
		    // configFS is set here, since init only calls this method when it has one.
		    overrideProp(tempTopologyMapper, SharedSettings.CONFIG_FS_PROPERTY, configFS);
	        
		    // now load again with variables replaced
		    JSONObject replacedSharedTopology = loadFromFile(topologySharedFile, tempTopologyMapper);
		    JSONObject replacedTopology = loadFromFile(topologyFile, tempTopologyMapper);
		    if (replacedTopology == null)
			return;
		    if (replacedSharedTopology != null) {
			// now we need to overlay topologyShared and topology to get a primitive view
			topologyObj = replacedSharedTopology;
			// Same overlay order as the first pass: topology over shared, then local on top below.
			overrideJSON(topologyObj, replacedTopology);
		    } else {
			topologyObj = replacedTopology;
		    } 
	        
		    // now that we have a replaced topology, overwrite it with the local settings
		    if (localFile.exists()) {
			JSONObject replacedLocal = loadFromFile(localFile, tempTopologyMapper);
			if (replacedLocal != null) {
				overrideJSON(topologyObj, replacedLocal);
			}
		    }
		    
		    // the mode may be overridden by system property
		    String modeOverride = System.getProperty(MODE_KEY);
			if(modeOverride != null ){
				// The ApolloMode system property wins over any mode set in the files; isTestMode
				// reads this value.
				overrideProp(topologyObj, "mode", modeOverride);
			}
	        
	        
		    // need to override datafs with that obtained from environment.
		    if(dataFS != null){
		    	// Reapplied after the final overlay because the topology files or local.json may
		    	// set prop.data_fs themselves, and the environment value must win. When there is
		    	// no environment value, dataFS is then taken from prop.data_fs in the files.
		    	overrideProp(topologyObj, SharedSettings.DATA_FS_PROPERTY, dataFS);
		    }

			// need to override configFS with that obtained from environment.
			overrideProp(topologyObj, SharedSettings.CONFIG_FS_PROPERTY, configFS );

			// update dataFs to make sure to point to a valid location.
			dataFS = getProperty(SharedSettings.DATA_FS_PROPERTY);

		} else {
			LOG.severe("Topology config file: " + topologyFile.toString() + " must exist for system to work.");
		}
	}
	
	/**
	 * ConfigFS and Topology are each read from a system property first and then from the
	 * environment variable of the same name. Order matters: bootstrapTopology must finish before
	 * the service files load, because loadFromFile(File) substitutes against topologyObj. dataFS
	 * is only checked afterwards because bootstrapTopology sets it.
	 */
	private void init(boolean dumpSettings) {
		numMissingProps = 0;

		// find ConfigFS from system property or environment variable
		configFS = System.getProperty(SharedSettings.CONFIG_FS_KEY);
		if (configFS == null) {
			LOG.fine("ConfigFS not found as System property, checking environment");
			configFS = System.getenv(SharedSettings.CONFIG_FS_KEY);
			if (configFS != null) {
	            LOG.info("ConfigFS found as environment variable :"+ configFS);
	        }else{
	            LOG.warning("ConfigFS not found as environment variable :"+ configFS);
	        }
		}

		// find Topology name from system property or environment variable
		topologyName = System.getProperty(SharedSettings.TOPOLOGY_KEY);
		if (topologyName == null) {
			LOG.fine("Topology not found as System property, checking environment");
			topologyName = System.getenv(SharedSettings.TOPOLOGY_KEY);
			if (topologyName != null) {
	            LOG.info("Topology found as environment variable :"+ topologyName);
	        }else{
	            LOG.warning("Topology not found as environment variable :"+ topologyName);
	        }
		}

		if (configFS != null) {
			File configFSFile = new File(configFS);
			
			// Runs even when the directory is missing; it then only logs that the topology file is
			// absent.
			bootstrapTopology(configFSFile);
			if (configFSFile.exists() && configFSFile.isDirectory()) {
				File sharedServicesFile = new File(configFSFile, SHARED_SERVICES_FILE);
				if (sharedServicesFile.exists()) {
					sharedServicesObj = loadFromFile(sharedServicesFile);
				} else {
					LOG.warning("Shared Services config file: " + sharedServicesFile.toString() + " must exist for system to work.");
				}
				File businessServicesFile = new File(configFSFile, BUSINESS_SERVICES_FILE);
				if (businessServicesFile.exists()) {
					// business-services.json is optional; without it offeringsArray stays null.
					offeringsArray = loadArrayFromFile(businessServicesFile);
				}
				
			} else {
				LOG.severe("Config file system: " + configFSFile.getAbsolutePath() + " must exist and be a directory for system to work.");
			}
		} else {
			LOG.severe("System Property: " + SharedSettings.CONFIG_FS_KEY + " has not been set.  Needed for system to work.");
		}
		
		if (dataFS != null) {
			File dataFSFile = new File(dataFS);
			if (dataFSFile.exists() && dataFSFile.isDirectory()) {
				// We are cool
			} else {
				LOG.severe("Data file system: " + dataFS + " must exist and be a directory for system to work.");
			}
		} else {
			LOG.severe("System or Environment property: " + SharedSettings.DATA_FS_KEY + " has not been set.  Needed for system to work.");
		}
		if (dumpSettings) {
			try {
				StringBuffer buff = new StringBuffer();
				buff.append("\nShared Settings:\n");
				buff.append("    configFS=");
				buff.append(configFS);
				buff.append('\n');
				buff.append("    dataFS=");
				buff.append(dataFS);
				buff.append('\n');
				buff.append("    topologyObj:\n");
				if (topologyObj != null) {
					// Indented by 8 spaces per level. The dump is logged at FINE, so it appears
					// only when this logger allows that level.
					buff.append(topologyObj.toString(8));
					buff.append('\n');
				}
				buff.append("    offeringsObj:\n");
				if (offeringsArray != null) {
					buff.append(offeringsArray.toString(8));
					buff.append('\n');
				}
				buff.append("    sharedServicesObj:\n");
				if (sharedServicesObj != null) {
					buff.append(sharedServicesObj.toString(8));
					buff.append('\n');
				}
				LOG.fine(buff.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getConfigFS() {
		return configFS;
	}
	
	public String getDataFS() {
		return dataFS;
	}
	
	public String getLocalFS() {
		return getProperty(SharedSettings.LOCAL_FS_PROPERTY);
	}

	public String getLocalFS(String componentName) {
		return getLocalFS() + File.separator + componentName;
	}
	
	public JSONObject findSharedService(String serviceId) {
		// Returns null both when sharedServices.json was not loaded and when the id is absent; the
		// two cases log different warnings.
		try {
			if (sharedServicesObj != null) {
				return sharedServicesObj.getJSONObject(serviceId);
			} else {
				LOG.log(Level.WARNING, "No " + SHARED_SERVICES_FILE + " to find service: " + serviceId);
				return null;
			}
		} catch (JSONException e) {
			LOG.log(Level.WARNING, "Service: " + serviceId + " could not be found.");
			return null;
		}
	}

	public String getSharedServiceURL(String serviceId) {
		return getSharedServiceProperty(serviceId, "url");
	}

	public String getNavBarURL(String offeringId) {
		String baseUrl = getSharedServiceURL("navbar-bssui-dom");
		return baseUrl + "/" + offeringId;
	}

	public String getServicesBarURL(String offeringId) {

		String baseUrl = getSharedServiceURL("servicesbar");
		return baseUrl + "/" + offeringId;
	}

	public String getFooterURL(String offeringId) {
		String baseUrl = getSharedServiceURL("footer");
		return baseUrl + "/" + offeringId;
	}
	
	public String getFooterURL(String offeringId, String locale) {
		String baseUrl = getSharedServiceURL("footer");
		return baseUrl + "/" + offeringId + "?footerLocale=" + locale;
	}

	public String getWebfrontFooterURL() {
		String baseUrl = getSharedServiceURL("webfront_footer");
		return baseUrl;
	}

	public String getContentExtensionURL(String extensionPoint) {
		String baseUrl = getSharedServiceURL("content_extensions");
		return baseUrl + "/" + extensionPoint;
	}
	
	public String getActionExtensionURL(String extensionPoint) {
		String baseUrl = getSharedServiceURL("action_extensions");
		return baseUrl + "/" + extensionPoint;
	}
	
	
	
	public String getSharedServiceProperty(String id, String propName) {
		String overrideValue = testCheckPropertyOverride(id, propName);
		if (overrideValue != null) {
			return overrideValue;
		}
		
		JSONObject service = findSharedService(id);
		if (service != null) {
			String prop;
			try {
				prop = service.getString(propName);
			} catch (JSONException e) {
				LOG.log(Level.WARNING, "Property " + propName + " on service " + id + " could not be found.", e);
				return null;
			}
			return prop;
		}else {
			return null;
		}
	}
	
	public JSONArray getSharedServiceArray(String id, String propName) {
		JSONObject service = findSharedService(id);
		if (service != null) {
			JSONArray prop;
			try {
				prop = service.getJSONArray(propName);
			} catch (JSONException e) {
				LOG.log(Level.WARNING, "Property " + propName + " on service " + id + " could not be found.", e);
				return null;
			}
			return prop;
		}else {
			return null;
		}
	}
	
	/**
	 * Return the specific component version
	 * 
	 * @param component
	 * @return
	 */
	public String getComponentVersion(String component) {
	    String result = null;
	    // Reads versioning.components.<component>. Returns null if the service, the components
	    // object or the entry is missing.
	    JSONObject versioning = findSharedService(VERSIONING);
		if (versioning != null) {
			try {
				JSONObject components = versioning.getJSONObject("components");
				String version = components.getString(component);
				return version;
			} catch (JSONException e) {
				LOG.log(Level.WARNING, "Could not find version for " + component + ".", e);
			}
		}
		return result;
	}
	
	public String getSystemCheckURL(String locale) {
		// Example: locale "pt_br" becomes "PT-BR", and every "EN-US" in the configured URL is
		// replaced by it.
		if (locale.indexOf("_") != -1) {
			locale = locale.replace('_','-');
		}
		String url = getSharedServiceProperty("meeting-server", "systemCheckURL");
		return url == null ? null : url.replaceAll("EN-US", locale.toUpperCase());
	}

	/**
	 * Reloads a single property by reinstantiating shared settings and reading back the new value.
	 * 
	 * @param name
	 * @return
	 */
	public boolean reloadProperty(String name) {
		// Builds a full new instance, rereading every file, system property and environment
		// variable, but copies only this one value into the current prop object; any other changes
		// are dropped. Returns false if the value is absent or this instance has no prop object.
		boolean reloaded = false;
		SharedSettings reloadIns = new SharedSettings(false);
		String newValue = reloadIns.getProperty(name);
		if (newValue != null) {
			try {
				JSONObject propertiesObj = topologyObj.optJSONObject(PROP_COMP_KEY);
				if (propertiesObj != null) {
					propertiesObj.put(name, newValue);
					reloaded = true;
				}
			} catch (JSONException e) {
				LOG.log(Level.WARNING, "Property " + name + " in topology could not be updated.", e);
			}
		} else {
			LOG.log(Level.WARNING, "*New* Property " + name + " in topology could not be found.");
		}
		return reloaded;
	}
	
	public String getProperty(String name) {
		// Unit-test overrides take precedence. Returns null when no topology was loaded or prop
		// has no such name.
		String overrideValue = testCheckPropertyOverride(name);
		if (overrideValue != null) {
			return overrideValue;
		}
		
		try {
			JSONObject propertiesObj = topologyObj == null ? null : topologyObj.optJSONObject(PROP_COMP_KEY);
			if (propertiesObj != null && propertiesObj.has(name)) {
				return propertiesObj.getString(name);
			} else {
				return null;
			}
		} catch (JSONException e) {
			LOG.log(Level.WARNING, "Property " + name + " in topology could not be found.", e);
			return null;
		}
	}
	
	public String getProductName() {
		return getProperty("product_name");
	}
	
	public String getDesignPartnerFormEn() {
		String url = getServer("forms")+getProperty("designpartner_form_en");
		return url;
	}
	
	public String getSupportFormEn() {
		String url = getServer("forms")+getProperty("support_form");
		return url;
	}
	
	public String getDesignPartnerFormDe() {
		return getProperty("designpartner_form_de");
	}
	
	public String getDesignPartnerFormEs() {
		return getProperty("designpartner_form_es");
	}
	
	public String getDesignPartnerFormFr() {
		return getProperty("designpartner_form_fr");
	}
	
	public String getDesignPartnerFormIt() {
		return getProperty("designpartner_form_it");
	}
	
	public String getDesignPartnerFormJa() {
		return getProperty("designpartner_form_ja");
	}
	
	public String getDesignPartnerFormKo() {
		return getProperty("designpartner_form_ko");
	}
	
	public String getDesignPartnerFormNl() {
		return getProperty("designpartner_form_nl");
	}
	
	public String getDesignPartnerFormPtBr() {
		return getProperty("designpartner_form_pt_BR");
	}
	
	public String getDesignPartnerFormZh() {
		return getProperty("designpartner_form_zh");
	}
	
	public String getDesignPartnerFormZhTw() {
		return getProperty("designpartner_form_zh_TW");
    }

	
	/**
	 * This will not be used in the default implementation.  It
	 * can be used at unit test time to setup a temporary property, without
	 * having to use files, or write to folders that can be hard to manage
	 * on your local machine.  This will be cleaned up when the SharedSettings
	 * object is re-instantiated/reinitialized.
	 * 
	 * @param propName
	 * @param value
	 */
	@Deprecated
	public void testSetProperty(String propName, String value) {
		if (unitTestProperties == null) {
			unitTestProperties = new HashMap<String, String>();
		}
		unitTestProperties.put(propName, value);
	}
	
	/**
	 * Same as testSetProperty(), but for a property of a given id.
	 * 
	 * @param id
	 * @param propName
	 * @param value
	 */
	@Deprecated
	public void testSetProperty(String id, String propName, String value) {
		// The key is id and propName joined with nothing between, matching
		// testCheckPropertyOverride(id, propName). getSharedServiceProperty consults it;
		// getSharedServiceArray does not.
		testSetProperty(id + propName, value);
	}
	
	private String testCheckPropertyOverride(String propName) {
		if (unitTestProperties != null) {
			return unitTestProperties.get(propName);
		}
		return null;
	}

	private String testCheckPropertyOverride(String id, String propName) {
		return testCheckPropertyOverride(id + propName);
	}

	
	public String getServer(String name) {
		try {
			JSONObject serversObj = topologyObj == null ? null : topologyObj.optJSONObject(SERVER_COMP_KEY);
			if (serversObj == null) {
				return null;
			} else {
				return serversObj.getString(name);
			}
		} catch (JSONException e) {
			LOG.log(Level.WARNING, "Server " + name + " in topology could not be found.");
			return null;
		}
	}

	/**
	 * Reloads a single server prop by reinstantiating shared settings and reading back the new value.
	 * 
	 * @param name
	 * @return
	 */
	public boolean reloadServerProp(String name) {
		boolean reloaded = false;
		// Same as reloadProperty, but for one entry of the server object.
		SharedSettings reloadIns = new SharedSettings(false);
		String newValue = reloadIns.getServer(name);
		if (newValue != null) {
			try {
				JSONObject serversObj = topologyObj.optJSONObject(SERVER_COMP_KEY);
				if (serversObj != null) {
					serversObj.put(name, newValue);
					reloaded = true;
				} 
			} catch (JSONException e) {
				LOG.log(Level.WARNING, "Server " + name + " in topology could not be updated.", e);
			}
			
		} else {
			LOG.log(Level.WARNING, "*New* Server " + name + " in topology could not be found.");
		}
		return reloaded;
	}

	/**
	 * No longer supported; logs an error and always returns null.
	 * @param dbServerId
	 * @return
	 */
	public JSONObject findDbServer(String dbServerId) {
		LOG.log(Level.SEVERE, "findDbServer() no longer works.  Use getProperty() or getServer() instead.", new Throwable());
		return null;
	}
	
	/**
	 * Return true if this system is the primary DR deployment
	 * @return
	 */
	public boolean getIsDRPrimary() {
		// Only the exact string "true" counts; "TRUE" or a missing property gives false.
		return "true".equals(getProperty(PROP_DR_PRIMARY));
	}

	/**
	 * Returns the offerings array.
	 * 
	 * @return
	 */
	public JSONArray allBusinessServices() {
		return offeringsArray;
	}
	
	
	public String getTopologyName() {
		return topologyName;
	}
	
	/**
	 * Returns the offerings array.
	 *   
	 * @return
	 */
	public JSONArray allOfferings() {
		return offeringsArray;
	}
	
	/**
	 * Returns the topology as a single JSONObject, with the shared
	 * settings and all related topology objects applied on top 
	 * @return
	 */
	public JSONObject allTopology() {
		return topologyObj;
	}
	
	public JSONObject allSharedServices() {
		return sharedServicesObj;
	}
	
	/**
	 * Determine if this system is running in test mode.
	 */
	public boolean isTestMode(){
		String mode = this.getProperty("mode");
		
		// Only the value "t" means test mode; the ApolloMode system property can force it.
		return ("t".equals(mode));
	}
}
