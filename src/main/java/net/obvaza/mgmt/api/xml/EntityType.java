package net.obvaza.mgmt.api.xml;

/**
 * A list of all possible model entity object types
 * 
 *
 */
public enum EntityType {
	ANY,
	CUSTOMER,
	COSTCENTER,
	STRING,
	TIMESHEET,
	TIMESHEETENTRY,
	USER,
	ENVELOPE,
	/**
	 * Referenced by this spelling, so renaming it breaks Authentication.
	 */
	AUTHENTITCATION,
	PROJECT,
	PROJECTTASK
	
}
