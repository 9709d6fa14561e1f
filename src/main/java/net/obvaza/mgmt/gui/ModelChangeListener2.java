/*
 * Handles the customer-selection event by rebuilding the model's filtered project list. The list
 * starts as a copy of all projects and keeps only those whose customer equals the selected one;
 * when no customer is selected, it stays whole. Any other event name is ignored.
 */
package net.obvaza.mgmt.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;

public class ModelChangeListener2 implements PropertyChangeListener {

	private final briantest ui;
	private final AbstractModel model;
	public ModelChangeListener2(AbstractModel model, briantest ui) {
		this.model = model;
		this.ui = ui;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		switch(evt.getPropertyName()) {
		case ModelEvent.CLIENTSELECTION:
			// The copy lets removeIf narrow the list without altering the model's own project
			// list.
			List<Project> filteredProjects = new ArrayList<Project>(model.getProjects());
			Customer c = model.getSelectedCustomer();
			if(c != null) {
				filteredProjects.removeIf(project -> {
					// A project without a customer belongs to no customer.
					return !(c.equals(project.getCustomer()));
				});
			}
			model.setFilteredProjects(filteredProjects);
			break;
		}
	}

}
