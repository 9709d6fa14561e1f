/*
 * Tests OpenAirRestConnection against the local OpenAirStandIn HTTP server, which answers from
 * openair-data.xml. Before each test the server starts on a free port and the connection's URL
 * property is pointed at it. The BRU: entries of the JCS FileCache are also removed, so no answer
 * cached by an earlier test is reused, and the server stops after each test. The tests build
 * queries with AND and OR conditions and filters, then check the returned ids, in order, and the
 * parsed fields.
 */
package net.obvaza.mgmt.openair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.DateFilter;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.StringEntity;
import net.obvaza.mgmt.api.xml.Timesheet;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.TimesheetFilter;
import net.obvaza.mgmt.api.xml.User;

import org.apache.commons.jcs.JCS;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class OpenAirConnectionTest {

	private HttpServer server;

	@Before
	public void startStandIn() throws Exception {
		// Port 0 picks a free port, which is read back for the URL. The data file path is
		// relative, so the tests must run from the project root.
		server = openair.OpenAirStandIn.start(0, new File("stubs/openair/openair-data.xml"));
		System.setProperty(OpenAirRestConnection.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/api.pl");
		// The key ends in the : delimiter, so JCS removes every key that starts with BRU:.
		JCS.getInstance("FileCache").remove("BRU:");
	}

	@After
	public void stopStandIn() {
		server.stop(0);
	}

	/**
	 * Every connection uses company Obvaza and user jdoe, and only the password varies. The tests
	 * expect secret to log in and wrong to fail.
	 */
	static OpenAirRestConnection connect(String password) throws Exception {
		Authentication auth = new Authentication("Obvaza", "jdoe", "KEY1", "default");
		auth.setPassword(password.getBytes());
		return new OpenAirRestConnection(auth);
	}

	/**
	 * Keeps the entities' order, so assertions on ids also check the order of the results.
	 */
	private static List<String> ids(List<? extends EntityInterface> entities) {
		List<String> ids = new ArrayList<>();
		for (EntityInterface e : entities) {
			ids.add(e.getId());
		}
		return ids;
	}

	@Test
	public void andConditionsMatchTogether() throws Exception {
		Query q = new Query(Project.class);
		q.addQuery("Portfolio__c", new StringEntity("Serena"), Query.BOOL.AND);
		q.addQuery("project_stageid", new StringEntity("3"), Query.BOOL.AND);
		// Only projects matching both conditions come back, 100, 101 and 102.
		List<? extends EntityInterface> projects = connect("secret").getEntitiesByQuery(q);
		assertEquals(List.of("100", "101", "102"), ids(projects));
		Project p = (Project) projects.get(0);
		assertEquals("Contoso", p.getCustomer().getName());
		assertEquals("PO4711", p.getPo());
		assertEquals("Serena", p.getAttributeByName("Portfolio__c").getValue());
		// no PO without text after the customer name, or without the customer name
		p.setName("Contoso");
		assertEquals("", p.getPo());
		p.setName("Order 4711");
		assertEquals("", p.getPo());
	}

	@Test
	public void aProjectWithoutBudgetIsRead() throws Exception {
		Query q = new Query(Project.class);
		q.addQuery("project_stageid", new StringEntity("1"), Query.BOOL.AND);
		List<? extends EntityInterface> projects = connect("secret").getEntitiesByQuery(q);
		assertEquals(List.of("105"), ids(projects));
		// A project without a budget reads as null rather than failing.
		assertNull(((Project) projects.get(0)).getBudget());
	}

	@Test
	public void orConditionsAreJoinedOnce() throws Exception {
		Query q = new Query(Customer.class);
		q.addQuery("id", new StringEntity("11"), Query.BOOL.OR);
		q.addQuery("id", new StringEntity("10"), Query.BOOL.OR);
		q.addQuery("id", new StringEntity("11"), Query.BOOL.OR);
		// The repeated id 11 comes back once, and the result follows the order of the conditions,
		// 11 before 10.
		assertEquals(List.of("11", "10"), ids(connect("secret").getEntitiesByQuery(q)));
	}

	@Test
	public void dateAndTimesheetFiltersNarrowTheEntries() throws Exception {
		DateFilter range = new DateFilter("date");
		range.setStartdate(new GregorianCalendar(2026, Calendar.MARCH, 2));
		range.setEnddate(new GregorianCalendar(2026, Calendar.APRIL, 1));
		Query q = new Query(TimesheetEntry.class);
		q.addFilter(range);
		assertEquals(List.of("401", "402", "404"), ids(connect("secret").getEntitiesByQuery(q)));

		// A fresh Query is built here so the date filter does not carry over to the check on
		// approved timesheets of customer 10.
		q = new Query(TimesheetEntry.class);
		q.addFilter(new TimesheetFilter(TimesheetFilter.TimesheetFilterType.approved));
		q.addQuery("customerid", new StringEntity("10"), Query.BOOL.AND);
		assertEquals(List.of("400", "401"), ids(connect("secret").getEntitiesByQuery(q)));
	}

	@Test
	public void entriesForTimesheetUserAndCustomerAreParsed() throws Exception {
		OpenAirRestConnection con = connect("secret");
		User jdoe = con.getUserByLogin("jdoe");
		assertEquals("john.doe@obvaza.net", jdoe.getEmail());
		// One connection serves lookups by user, by timesheet 301 and by customer 11, and each is
		// checked by its ids in order.
		assertEquals(List.of("400", "401", "403"), ids(con.getEntriesForUser(jdoe)));
		assertEquals(List.of("402", "404"), ids(con.getEntriesForTimesheet(new Timesheet("301"))));
		List<TimesheetEntry> entries = con.getEntriesForCustomer(new Customer("11"));
		assertEquals(List.of("402"), ids(entries));

		TimesheetEntry entry = entries.get(0);
		// getDate must equal the calendar at local midnight, while the raw date attribute only has
		// to begin with the same day. Passing that value as the message shows it on failure.
		assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 10).getTime(), entry.getDate().getTime());
		assertTrue(entry.getAttributeByName("date").getValue(), entry.getAttributeByName("date").getValue().startsWith("2026-03-10"));
		assertEquals("Anna Smith", entry.getUser().getName());
		assertEquals("Fabrikam", entry.getCustomer().getName());
		assertEquals("Fabrikam PO-815", entry.getProject().getName());
		assertEquals("Workshop", entry.getProjecttask().getName());
		assertEquals("billable", entry.getProjecttask().getAttributeByName("non_billable").getMapvalue());
		assertEquals("6.00", entry.getAmount().toString());
		assertEquals("Design review", entry.getNotes());
	}

	@Test
	public void wrongLoginFindsNothingAndIsNotCached() throws Exception {
		// A failed login gives null instead of an exception, and that answer is not reused once
		// the right password is given.
		assertNull(connect("wrong").getUserByLogin("jdoe"));
		assertEquals("1", connect("secret").getUserByLogin("jdoe").getId());
	}

	@Test
	public void answersComeFromTheCacheUntilItIsDeleted() throws Exception {
		OpenAirRestConnection con = connect("secret");
		assertEquals("1", con.getUserByLogin("jdoe").getId());
		// With the server down, the same lookup is still answered from the cache. Once the BRU:
		// entries are removed it finds nothing and gives null rather than throwing.
		server.stop(0);
		assertEquals("1", con.getUserByLogin("jdoe").getId());
		JCS.getInstance("FileCache").remove("BRU:");
		assertNull(con.getUserByLogin("jdoe"));
	}
}
