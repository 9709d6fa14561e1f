package net.obvaza.mgmt.openair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.StringEntity;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

import org.junit.Test;

public class OpenAirConnectionTest {

	@Test
	public void scratch() throws Exception {
		com.sun.net.httpserver.HttpServer server = openair.OpenAirStandIn.start(0, new java.io.File("stubs/openair/openair-data.xml"));
		System.setProperty(OpenAirRestConnection.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/api.pl");
		Authentication auth = new Authentication("Obvaza", "jdoe", "", "");
		auth.setPassword("secret".getBytes());
		OpenAirRestConnection con = new OpenAirRestConnection(auth);
		User u = con.getUserByLogin("jdoe");
		System.out.println(u.getEmail() + " " + u.getName());
		Query qq = new Query(Project.class);
		qq.addQuery("Portfolio__c", new StringEntity("Serena"), Query.BOOL.AND);
		qq.addQuery("project_stageid", new StringEntity("3"), Query.BOOL.AND);
		for (EntityInterface e : con.getEntitiesByQuery(qq)) System.out.println(e);
		Query q = new Query(TimesheetEntry.class);
		q.addQuery("projectid", new StringEntity("100"), Query.BOOL.OR);
		for (EntityInterface e : con.getEntitiesByQuery(q)) System.out.println(e);
		server.stop(0);
	}
}
