/*
 * Implements the three timesheet-entry lookups of the ConnectionManager contract on top of
 * getEntitiesByQuery, which concrete subclasses supply along with execute.
 */
package net.obvaza.mgmt.openair;

import java.util.List;

import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.QueryEntity;
import net.obvaza.mgmt.api.xml.Timesheet;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

import org.apache.commons.jcs.access.CacheAccess;

/**
 * Provide the generic methods every OpenAir Connection needs
 *
 */
public abstract class AbstractOAConnection extends AbstractConnection
{

	public AbstractOAConnection(CacheAccess cache)
	{
		super(cache);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TimesheetEntry> getEntriesForTimesheet(Timesheet t) {
		// Each lookup is a single AND clause on the TimesheetEntry type that matches the given
		// entity against a reference field: timesheetid here, customerid and userid below. The
		// unchecked cast relies on getEntitiesByQuery returning TimesheetEntry objects for such a
		// query.
		Query q = new Query(TimesheetEntry.class);
		QueryEntity qe = new QueryEntity("timesheetid",t);
		q.addQuery(qe, Query.BOOL.AND);		
		return (List<TimesheetEntry>) getEntitiesByQuery(q);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TimesheetEntry> getEntriesForCustomer(Customer c) {
		Query q = new Query(TimesheetEntry.class);
		QueryEntity qe = new QueryEntity("customerid",c);
		q.addQuery(qe, Query.BOOL.AND);		
		return (List<TimesheetEntry>) getEntitiesByQuery(q);	
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TimesheetEntry> getEntriesForUser(User u) {
		Query q = new Query(TimesheetEntry.class);
		QueryEntity qe = new QueryEntity("userid",u);
		q.addQuery(qe, Query.BOOL.AND);		
		return (List<TimesheetEntry>) getEntitiesByQuery(q);
	}
}
