/*
 * Swing action that connects to the OpenAir service with the model's stored authentication and
 * loads project, customer and timesheet data into the shared model. It opens the connection,
 * stores it in the model, then looks up the user by login. Only if a user is found does it query
 * projects, then the customers of those projects, then the timesheet entries of those projects.
 * Each query is built from the result before it, so the order of the three queries matters.
 */
package net.obvaza.mgmt.gui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.QueryEntity;
import net.obvaza.mgmt.api.xml.StringEntity;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;
import net.obvaza.mgmt.openair.OpenAirRestConnection;

import org.apache.commons.jcs.access.exception.CacheException;

public class ConnectAction extends AbstractAction {

    public ConnectAction() {
        putValue(NAME, "Connect");
    }

    /**
     * Connect to the OpenAir API with the given authentication
     */
    public void actionPerformed(ActionEvent e) {
        Authentication auth = AbstractModel.getInstance().getAuthentication();
        try {
            OpenAirRestConnection con = new OpenAirRestConnection(auth);

            // The connection is stored before the user lookup, so it stays in the model even when
            // the lookup returns null and the status shows failure.
            AbstractModel.getInstance().setOAConnection(con); // configure model singleton for OA connection

            User user = con.getUserByLogin(auth.getUsername());

            if (user != null) {
                AbstractModel.getInstance().setCurrentUser(user);
                GeneratorUI.getInstance().getStatusLine().setText("Connected " + user.getEmail());
                GeneratorUI.getInstance().getFrmGeneratorUi().repaint();

                // Both conditions go to the AND list, so a project must match the portfolio value
                // and the stage id together.
                Query projectQuery = new Query(Project.class);
                QueryEntity portfolioCondition = new QueryEntity("Portfolio__c", new StringEntity("Serena"));
                projectQuery.addQuery(portfolioCondition, Query.BOOL.AND);
                QueryEntity stageCondition = new QueryEntity("project_stageid", new StringEntity("3"));
                projectQuery.addQuery(stageCondition, Query.BOOL.AND);
                List<Project> projects = (List<Project>) con.getEntitiesByQuery(projectQuery);
                AbstractModel.getInstance().setProjects(projects);

                // Customer ids are joined with OR, one condition per project that has a customer;
                // projects sharing a customer add the same id more than once.
                Query customerQuery = new Query(Customer.class);
                // Create query for customers and add to model
                for (Project p : projects) {
                    Customer c = p.getCustomer();
                    if (c == null) {
                        continue;
                    } // project has no customer assigned
                    QueryEntity customerCondition = new QueryEntity("id", new StringEntity(c.getId()));
                    customerQuery.addQuery(customerCondition, Query.BOOL.OR);
                }
                List<Customer> customers = (List<Customer>) con.getEntitiesByQuery(customerQuery);
                AbstractModel.getInstance().setCustomers(customers);

                // Create entry query for all projects
                Query entryQuery = new Query(TimesheetEntry.class);
                // Each project adds one OR condition on projectid, so the entries of all loaded
                // projects come back from a single query.
                for (Project p : projects) {
                    QueryEntity projectCondition = new QueryEntity("projectid", new StringEntity(p.getId()));
                    entryQuery.addQuery(projectCondition, Query.BOOL.OR);
                }
                List<TimesheetEntry> entries = (List<TimesheetEntry>) con.getEntitiesByQuery(entryQuery);
                AbstractModel.getInstance().setTimesheetEntries(entries);
            } else {
                GeneratorUI.getInstance().getStatusLine().setText("Status: Connection failed.");
            }
        } catch (CacheException e1) {
            // Without the cache there is no connection.
            e1.printStackTrace();
            // Only CacheException is caught, and it leaves the same status text as a failed user
            // lookup.
            GeneratorUI.getInstance().getStatusLine().setText("Status: Connection failed.");
        }
    }
}
