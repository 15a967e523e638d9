/*
 * String identifiers for services, shared as implicitly public static final interface fields.
 */
package com.ibm.config.shared;

public interface ServiceIds {

	/**
	 * The business services in this group share the "bh_" prefix.
	 */
	String BH_ACTIVITIES = "bh_activities";
	String BH_CHAT = "bh_chat";
	String BH_CONTACTS = "bh_contacts";
	String BH_DASHBOARD = "bh_dashboard";
	String BH_DIRECTORY = "bh_directory";
	String BH_FEEDBACK = "bh_feedback";
	String BH_FILER = "bh_filer";
	String BH_FORMS = "bh_forms";
	String BH_GROUPS = "bh_groups";
	String BH_LIVECHART = "bh_livechart";
	String BH_MAIL = "bh_mail";
	String BH_MEETINGS = "bh_meetings";
	String BH_PROFILES = "bh_profiles";
	String BH_SC_TEST = "bh_sc_test";
	String BH_WHATS_NEW = "bh_whats_new";
	String BH_EARLY_ADOPTION = "bh_early_adoption";
	
	/**
	 * The identifiers in this group use the "bss_" prefix instead of "bh_".
	 */
	String BSS_ADMIN = "bss_admin";
	String BSS_INVITE_GUEST = "bss_invite_guest";
	
	//unyte services
	String UNYTE_MEETINGS = "unyte_meeting";
	/**
	 * Ids are matched as exact strings, so the singular "unyte_meeting" above and this plural
	 * "unyte_events" must be used exactly as written.
	 */
	String UNYTE_EVENTS = "unyte_events";	
}
