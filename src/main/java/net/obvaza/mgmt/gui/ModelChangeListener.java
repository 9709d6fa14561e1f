/*
 * Refreshes the lists shown by the GeneratorUI singleton whenever a property of the AbstractModel
 * singleton changes. The property name decides which lists are reloaded from the model, and the
 * main frame is then repainted.
 */
package net.obvaza.mgmt.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.obvaza.mgmt.AbstractModel;

public class ModelChangeListener implements PropertyChangeListener {

	private final GeneratorUI ui = GeneratorUI.getInstance();
	private final AbstractModel model = AbstractModel.getInstance();
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Names are lowercased before matching.
		switch(evt.getPropertyName().toLowerCase()) {
		case "customer": 
			ui.setCustomerList(model.getCustomers());
			ui.setProjectList(model.getProjects());
			break;
		case "project":
		case "selectedcustomer":
			ui.setProjectList(model.getProjects());
			ui.setEntryTableList(model.getTimesheetEntries());
			break;
		// The selected customer index reloads nothing here, but the frame is still repainted.
		case "selectedcustomerindex":
			break;
		case "timesheetentries":
		case "todate":
		case "fromdate":
			ui.setEntryTableList(model.getTimesheetEntries());
			break;
		case "selectedproject":
			ui.setEntryTableList(model.getTimesheetEntries());
		}
		// The repaint runs for every event, including names that match no case.
		ui.getFrmGeneratorUi().repaint();
	}

}
