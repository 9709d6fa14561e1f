package net.obvaza.mgmt.gui;

import javax.xml.bind.annotation.XmlTransient;

import net.obvaza.mgmt.api.xml.Project;

/**
 * A delegator class for the {@link Project} binding
 * class that allows to display a project objects toString()
 * correctly in the GUI.
 */
@XmlTransient
public class ProjectDelegator extends Project{
	
	/**
	 * Copies only cost center, customer, id and name; other Project fields stay at defaults.
	 */
	public ProjectDelegator(Project p) {
		this.setCostcenter(p.getCostcenter());
		this.setCustomer(p.getCustomer());
		this.setId(p.getId());
		this.setName(p.getName());
	}
	
	/**
	 * Returns the Project.getName() as String
	 */
	public String toString() {
		// The GUI shows this string in lists, so only the name is displayed.
		return super.getName();
	}
	
}
