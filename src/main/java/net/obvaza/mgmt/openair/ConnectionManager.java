package net.obvaza.mgmt.openair;

import java.util.List;

import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.Timesheet;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

/**
 * Manage a connection
 *
 */
public interface ConnectionManager 
{
	/**
	 * Runs the connection's main work. The contract is defined by each implementation.
	 */
	void execute();

	/**
	 * Get all TimesheetEntries for a given <code>Timesheet</code>
	 * @param t the Timesheet to return all entries
	 * @return	A list of TimesheetEntry objects
	 */
	public List<TimesheetEntry> getEntriesForTimesheet(Timesheet t);

	/**
	 * Get all TimesheetEntries for a given <code>User</code>
	 * @param u the User to return all entries
	 * @return	A list of TimesheetEntry objects
	 */
	public List<TimesheetEntry> getEntriesForUser(User u);

	/**
	 * Get all TimesheetEntries for a given <code>Customer</code>
	 * @param c the Customer to return all entries
	 * @return	A list of TimesheetEntry objects
	 */
	public List<TimesheetEntry> getEntriesForCustomer(Customer c);

	/**
	 * Get EntityInterface objects for a given Query
	 * @param q a query object
	 * @return a List of EntityInterface objects that match the query
	 */
	public List<? extends EntityInterface> getEntitiesByQuery(Query q);
}
