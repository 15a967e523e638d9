package com.ibm.config.shared;

public interface SharedServices {

	String OPEN_ID = "openid"; /** user authentication for openId **/
	String NAV_BAR = "navbar-bssui-dom"; /** top navigation bar shared by services  **/
	String FOOTER = "footer"; /** footer html fragment **/
	String WEBFRONT_FOOTER = "webfront_footer"; /** webfront footer html fragment **/
	String SERVICES_BAR = "servicesbar"; /** service catalog **/
	String TYPE_AHEAD = "typeahead"; /** search ahead **/
	String MSG_BROKER = "msgbroker"; /** msg broker public url **/
	String SMTP = "smtp"; /** smtp server public url **/
	String DOJO = "dojo";
	String DOJO1 = "dojo1";  /** old dojo **/
	String VERSIONING = "versioning"; /** get version info per service deployed**/
	String JAVALIN = "javalin"; /** get javalin javascript and resources **/
	String QUOTA = "quota-service"; /** quota service URL **/
	String DIRECTORY_API = "directoryAPI"; /** directory public facing API **/
	String MEMCACHED = "memcached"; /**shared memcached **/
	String MEETINGS = "meeting-server"; /**meeting server **/
	String STYLES = "commons-styles"; /**CSS FOR SKINNING **/
	String STYLES3 = "commons-styles3"; /**CSS FOR SKINNING **/
	String IM = "im"; /**chat enabler **/
	
	String FORMS_FSP = "forms-fsp"; /**Forms Service Proxy **/ 
	String FORMS_WSF = "forms-wsf"; /**Websheet front **/
	String COMMONS_HELP = "commons-help"; /**Business help and learn more content **/
	
	String CONTENT_EXTENSIONS = "content_extensions"; /**service URL **/ 
	String ACTION_EXTENSIONS = "action_extensions";
	
	String NEWSFEED = "newsfeed"; /**service URL **/
	String ORG_INFO = "get-orgInfo-service"; /**service URL **/
	
	String REPORT_FILE_QUOTA_USAGE = "set-quota-usage";
	String FILES = "filer-endpoint";
}
