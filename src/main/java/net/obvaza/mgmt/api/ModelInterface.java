package net.obvaza.mgmt.api;

import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;

/**
 * A model object that contains lists of xml.*Entities. The list might be all
 * (unfiltered) or restricted (filtered) entities, dependent on the
 * implementation.
 * 
 *
 */
@XmlTransient
public interface ModelInterface {
	/**
	 * Get all customers. This may be a filtered or full list, depending on
	 * implementation.
	 * 
	 * @return
	 */
	public List<Customer> getCustomers();

	/**
	 * Get all projects. This may be a filtered or full list, depending on
	 * implementation
	 * 
	 * @return
	 */
	public List<Project> getProjects();

}
