/*
 * Loads a JSON array of service entries from ServiceRegistry.json in the shared config directory,
 * replaces host placeholders with servers and ports from SharedSettings, and answers lookups keyed
 * by service_id. The constructor does all reading and substitution once; every query then scans
 * the parsed array linearly and the first entry whose service_id matches wins. Most lookups log or
 * skip entries that raise JSONException and return a fallback value instead of throwing, while
 * getServiceAttribute throws.
 */
package com.ibm.config.shared;

import com.ibm.bss.json.JSONArray;
import com.ibm.bss.json.JSONException;
import com.ibm.bss.json.JSONObject;
import com.ibm.bss.json.factory.JSONFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class ServiceRegistry {

	private static Logger log = Logger.getAnonymousLogger();
	/**
	 * Parsed registry entries; assigned once in the constructor and only read afterwards.
	 */
	private final JSONArray jsonArray;

	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_URL = "service_url";
	public static final String X_SERVICE_URL = "x_service_url";
	public static final String WEBFRONT_URL = "webfront_url";
	public static final String ICON_URL = "icon_url";
	public static final String BANNER_URL = "banner_url";
	public static final String BANNER_APP = "banner_app";
	public static final String ALWAYS_ENTITLED = "always_entitled";
	public static final String ENTITLEMENT = "entitlement";
	public static final String TEXT = "text";

	/**
	 * Lazily created shared instance; stays null if construction failed, so getInstance tries
	 * again on the next call.
	 */
	private static ServiceRegistry srInstance = null;

	private ServiceRegistry() throws JSONException, IOException {

		SharedSettings settings = SharedSettings.getInstance();

		// FileReader uses the platform default charset; a missing or unreadable file raises
		// IOException out of the constructor.
		String jsonStr = readFileAsString(settings.getConfigFS() + File.separator + "ServiceRegistry.json");

		// Each placeholder is replaced by the host configured for the named server role before the
		// text is parsed, so the JSON sees concrete values.
		jsonStr = resolve(jsonStr, "%$%BH_SERVER$", settings.getServer("php"));
		jsonStr = resolve(jsonStr, "%$%BH_SERVER_BE$", settings.getServer("php_be"));
		jsonStr = resolve(jsonStr, "%$%BH_JAVA_SERVER_BE$", settings.getServer("java_be"));

		jsonStr = resolve(jsonStr, "%$%BH_WAS_SERVER_BE$", settings.getServer("was_be"));
		jsonStr = resolve(jsonStr, "%$%BH_COMMUNITIES_BE$", settings.getServer("communities_be"));
		jsonStr = resolve(jsonStr, "%$%BH_NEWS_BE$", settings.getServer("news_be"));
		jsonStr = resolve(jsonStr, "%$%BH_ACTIVITIES_BE$", settings.getServer("activities_be"));

		jsonStr = resolve(jsonStr, "%$%YUN_MAIL_SERVER$", settings.getServer("yun_mail"));
		jsonStr = resolve(jsonStr, "%$%YUN_MAIL_SERVER_BE$", settings.getServer("yun_mail_be"));

		jsonStr = resolve(jsonStr, "%$%NOTES_MAIL_SERVER$", settings.getServer("notes_mail"));
		jsonStr = resolve(jsonStr, "%$%NOTES_MAIL_SERVER_BE$", settings.getServer("notes_mail_be"));

		jsonStr = resolve(jsonStr, "%$%BSS_UI_SERVER_BE$", settings.getServer("bssui_be"));
		jsonStr = resolve(jsonStr, "%$%BSS_UI_SERVER$", settings.getServer("bssui"));

		// Cluster placeholders join the was_be host and a port property, e.g. host h with
		// clusterEngage_port 9080 gives h:9080.
		jsonStr = resolve(jsonStr, "%$%BH_CLUSTER_ENGAGE$", settings.getServer("was_be")+ ":" + settings.getProperty("clusterEngage_port"));
		jsonStr = resolve(jsonStr, "%$%BH_CLUSTER_ACTIVITIES$", settings.getServer("was_be")+ ":" + settings.getProperty("clusterA_port"));
		jsonStr = resolve(jsonStr, "%$%BH_CLUSTER_COMMUNITIES$", settings.getServer("was_be")+ ":" + settings.getProperty("clusterC_port"));
		jsonStr = resolve(jsonStr, "%$%BH_CLUSTER_FORUMS$", settings.getServer("was_be")+ ":" + settings.getProperty("clusterC_port"));

		jsonStr = resolve(jsonStr, "%$%BH_CLUSTER_NEWS$", settings.getServer("was_be")+ ":" + settings.getProperty("clusterS_port"));

		jsonArray = JSONFactory.createJSONArray().parse(jsonStr);
	}

	/**
	 * Returns null if reading or parsing failed; the exception message is logged at severe level.
	 */
	public static ServiceRegistry getInstance() {
		if (srInstance == null) {
			try {
				srInstance = new ServiceRegistry();
			} catch (JSONException e) {
				log.severe(e.getMessage());
			} catch (IOException e) {
				log.severe(e.getMessage());
			}
		}
		return srInstance;
	}

	public String getServiceURL(final String serviceId) {
		JSONObject jo;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				jo = jsonArray.getJSONObject(i);
				if (serviceId.equals(jo.getString(SERVICE_ID))) {
					return jo.getString(SERVICE_URL);
				}
			} catch (JSONException e) {
				log.severe(e.getMessage());
				log.severe("Unable to load service from registry at position "
						+ i);
			}
		}
		// An empty string signals an unknown id; callers cannot tell it apart from an entry whose
		// service_url is empty.
		return "";
	}

	public String getServiceBannerURL(final String serviceId) {
		JSONObject jo;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				jo = jsonArray.getJSONObject(i);
				if (serviceId.equals(jo.getString(SERVICE_ID))) {
					return jo.getString(BANNER_URL);
				}
			} catch (JSONException e) {
				log.severe(e.getMessage());
				log.severe("Unable to load service banner from registry at position "
						+ i);
			}
		}
		// Unknown ids get a message text rather than a URL, so a miss cannot be detected by an
		// empty result.
		return serviceId + " not defined in ServiceRegistry.json";
	}

	public String getServiceName(final String serviceId) {
		JSONObject jo;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				jo = jsonArray.getJSONObject(i);
				if (serviceId.equals(jo.getString(SERVICE_ID))) {
					// The display name is taken from banner_app.
					return jo.getString(BANNER_APP);
				}
			} catch (JSONException e) {
				log.severe(e.getMessage());
			}
		}
		// Falls back to the id itself, e.g. an unknown id x yields x.
		return serviceId;
	}

	/**
	 * Returns jsonStr with every occurrence of placeholder replaced by replacement.
	 */
	private String resolve(String jsonStr, String placeholder, String replacement) {
		while(jsonStr.indexOf(placeholder) >= 0){
			jsonStr = jsonStr.replace(placeholder, replacement);
		}
		return jsonStr;
	}

	/**
	 * Unlike the other lookups, an unknown id raises JSONException naming the id, and errors from
	 * reading the attribute reach the caller.
	 */
	public String getServiceAttribute(String serviceId, String attName) throws JSONException {
		JSONObject service = getService(serviceId);
		if (service == null) {
			throw new JSONException(serviceId + " not defined in ServiceRegistry.json");
		}
		return service.getString(attName);
	}

	/**
	 * Returns the first entry whose service_id equals serviceId, or null; errors from reading an
	 * entry are not caught here.
	 */
	private JSONObject getService(String serviceId) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			if(json.get(SERVICE_ID).equals(serviceId)){
				return json;
			}
		}
		return null;
	}

	private static String readFileAsString(String filePath)
			throws java.io.IOException {
		// Chunks of up to 1024 chars are appended until read returns -1; try-with-resources closes
		// the reader even when reading fails.
		StringBuffer fileData = new StringBuffer(1024);
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		}
		return fileData.toString();
	}

	/*
	 * Returns the sorted ids of all services that define a service URL.
	 */
	public String[] listServiceIds() {
		List<String> endpoints = new ArrayList<String>();
		JSONObject json;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				json = jsonArray.getJSONObject(i);
				// Entries whose lookup raises JSONException are skipped silently, so they never
				// appear in the result.
				if (json.get("service_url") != null) {
					endpoints.add(json.getString("service_id"));
				}
			} catch (JSONException je) {
				// do nothing
			}
		}

		String[] res = new String[endpoints.size()];
		res = endpoints.toArray(res);

		// Natural String order, so uppercase ids sort before lowercase ones; listServiceURLS and
		// listServiceNames inherit this order.
		Arrays.sort(res);
		return res;
	}

	/**
	 * Gives the first matching entry's value, or the id itself with a warning when no entry yields
	 * the property.
	 */
	private String getProperty(String serviceId, String propName) {
		JSONObject json;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				json = jsonArray.getJSONObject(i);
				if (serviceId.equals(json.get("service_id"))) {
					return json.getString(propName);
				}
			} catch (JSONException je) {
				// do nothing
			}
		}
		log.warning("Property " + propName + " not found for service "
				+ serviceId);
		return serviceId;
	}

	/**
	 * Result is parallel to listServiceIds: position i holds the service_url for id i; if an id
	 * occurs twice, both positions get the first entry's value.
	 */
	public String[] listServiceURLS() {
		List<String> urls = new ArrayList<String>();
		String[] serviceIds = listServiceIds();
		for (int i = 0; i < serviceIds.length; i++) {
			urls.add(getProperty(serviceIds[i], "service_url"));
		}
		String[] res = new String[urls.size()];
		return urls.toArray(res);
	}

	/**
	 * Parallel to listServiceIds like listServiceURLS, but with banner_app values, falling back to
	 * the id.
	 */
	public String[] listServiceNames() {
		List<String> names = new ArrayList<String>();
		String[] serviceIds = listServiceIds();
		for (int i = 0; i < serviceIds.length; i++) {
			names.add(getProperty(serviceIds[i], "banner_app"));
		}
		String[] res = new String[names.size()];
		return names.toArray(res);
	}

	public final static void main(String[] args) {
		try {
			// Builds its own instance instead of using getInstance, then prints each id with its
			// URL; the results of the last three list calls are discarded.
			ServiceRegistry sr = new ServiceRegistry();

			String[] endpoints = sr.listServiceIds();
			for (int i = 0; i < endpoints.length; i++) {
				System.out.println("Service Id :" + endpoints[i]);
				System.out
						.println("Service URL :" + sr.getServiceURL(endpoints[i]));
			}

			sr.listServiceNames();
			sr.listServiceIds();
			sr.listServiceURLS();
		} catch (JSONException e) {
			log.severe(e.getMessage());
		} catch (IOException e) {
			log.severe(e.getMessage());
		}

	}
}
