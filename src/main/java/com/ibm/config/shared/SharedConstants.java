/*
 * Integer codes for user roles and account states, held as public static final fields.
 */
package com.ibm.config.shared;

public class SharedConstants {

	public static final int ROLE_USER = 0;

	/**
	 * Owner, manager, admin and individual take the values 1 to 4, just above ROLE_USER.
	 */
	public static final int ROLE_OWNER = 1;
	public static final int ROLE_MANAGER = 2;
	public static final int ROLE_ADMIN = 3;

	public static final int ROLE_INDIVIDUAL = 4;

	/**
	 * Roles from this line on start at 200, so they never collide with the small codes 0 to 4.
	 */
	public static final int ROLE_SYSADMIN = 200;
	public static final int ROLE_BUSINESS_ANALYST = 201;
	public static final int ROLE_APPROVER = 202;
	public static final int ROLE_SUPPORT = 203;
	public static final int ROLE_IBM_EXEC = 204;

	/**
	 * CSG roles continue the 200 range at 205 to 208.
	 */
	public static final int ROLE_CSG_MANAGER = 205;
	public static final int ROLE_CSG_STRATEGIC_REP=206;
	public static final int ROLE_CSG_HOUSE_REP=207;
	public static final int ROLE_CSG_TECHNICAL_REP=208;

	/**
	 * State codes reuse small numbers, so 0 means both STATE_NORMAL and ROLE_USER and context
	 * decides which.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOCKED = 1;
	public static final int STATE_SUSPENDED = 2;
	public static final int STATE_DELETED = 3;



}
