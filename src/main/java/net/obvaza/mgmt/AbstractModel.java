package net.obvaza.mgmt;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import net.obvaza.mgmt.api.ModelInterface;
import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;
import net.obvaza.mgmt.gui.ModelEvent;
import net.obvaza.mgmt.openair.OpenAirRestConnection;

/**
 * The one model shared by all windows and actions. Its bean properties fire change events under
 * their property names; the authentication, the template file and the loaded customers and
 * projects are saved to a file in the user's home folder.
 */
@XmlRootElement(name = "model")
@XmlAccessorType(XmlAccessType.FIELD)
public class AbstractModel implements ModelInterface {

	/**
	 * Never null: setAuthentication turns null into an empty Authentication, so callers need no
	 * null check.
	 */
	private Authentication authentication = new Authentication();
	private String templateFile = "";
	/**
	 * Under FIELD access the field names become the XML element names, so renaming a field changes
	 * the saved file; "customer" and "project" are also the bean property names fired below.
	 */
	private List<Customer> customer = new ArrayList<>();
	private List<Project> project = new ArrayList<>();

	/**
	 * Transient fields are not written by save(), so after a restart they start empty, null or -1.
	 */
	@XmlTransient
	private List<TimesheetEntry> timesheetEntries = new ArrayList<>();
	@XmlTransient
	private List<Project> filteredProjects = new ArrayList<>();
	@XmlTransient
	private Customer selectedCustomer;
	/**
	 * -1 means no customer is selected.
	 */
	@XmlTransient
	private int selectedCustomerIndex = -1;
	@XmlTransient
	private Project selectedProject;
	@XmlTransient
	private GregorianCalendar fromDate;
	@XmlTransient
	private GregorianCalendar toDate;
	@XmlTransient
	private OpenAirRestConnection oaConnection;
	@XmlTransient
	private User currentUser;
	@XmlTransient
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public static AbstractModel getInstance() {
		return ModelFactory.getInstance().getModelInstance();
	}

	/**
	 * The file the model is saved to and read from.
	 */
	public static File getFile() {
		return new File(System.getProperty("user.home"), ".obvaza-mgmt.xml");
	}

	public void save() {
		// Replaces the whole file. A failure is thrown as DataBindingException.
		JAXB.marshal(this, getFile());
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Authentication authentication) {
		Authentication old = this.authentication;
		this.authentication = authentication != null ? authentication : new Authentication();
		changes.firePropertyChange("authentication", old, this.authentication);
	}

	public String getTemplateFile() {
		return templateFile;
	}

	public void setTemplateFile(String templateFile) {
		String old = this.templateFile;
		this.templateFile = templateFile;
		changes.firePropertyChange("templateFile", old, templateFile);
	}

	@Override
	public List<Customer> getCustomers() {
		// The live list, not a copy: changes made through it reach no listener.
		return customer;
	}

	/**
	 * The bean property "customer", the list that the SWT window binds.
	 */
	public List<Customer> getCustomer() {
		return customer;
	}

	public void setCustomers(List<Customer> customers) {
		// Copied, so later changes to the caller's list do not reach the model; a null argument
		// throws NullPointerException.
		this.customer = new ArrayList<>(customers);
		// no old value, here and in setProjects and setTimesheetEntries: a new load equals the old
		// one by id, and must reach the listeners anyway
		changes.firePropertyChange("customer", null, this.customer);
	}

	@Override
	public List<Project> getProjects() {
		return project;
	}

	public void setProjects(List<Project> projects) {
		this.project = new ArrayList<>(projects);
		changes.firePropertyChange("project", null, this.project);
	}

	public List<TimesheetEntry> getTimesheetEntries() {
		return timesheetEntries;
	}

	public void setTimesheetEntries(List<TimesheetEntry> timesheetEntries) {
		this.timesheetEntries = new ArrayList<>(timesheetEntries);
		changes.firePropertyChange("timesheetEntries", null, this.timesheetEntries);
	}

	public List<Project> getFilteredProjects() {
		return filteredProjects;
	}

	public void setFilteredProjects(List<Project> filteredProjects) {
		List<Project> old = this.filteredProjects;
		// Kept as given, not copied like the customers and projects.
		this.filteredProjects = filteredProjects;
		changes.firePropertyChange("filteredProjects", old, filteredProjects);
	}

	public Customer getSelectedCustomer() {
		return selectedCustomer;
	}

	/**
	 * Selects the model's own customer that equals the given one (the lists show copies); a
	 * customer that is not in the model, such as the "none" entry, selects none.
	 */
	public void setSelectedCustomer(Customer selectedCustomer) {
		Customer old = this.selectedCustomer;
		// indexOf compares with equals, and the model keeps its own instance, not the one passed
		// in; null or an unknown customer selects none.
		int index = customer.indexOf(selectedCustomer);
		this.selectedCustomer = index < 0 ? null : customer.get(index);
		changes.firePropertyChange("selectedCustomer", old, this.selectedCustomer);
		// Fired under both names. PropertyChangeSupport drops an event whose old and new values
		// are equal and not null, so selecting the current customer again fires neither.
		changes.firePropertyChange(ModelEvent.CLIENTSELECTION, old, this.selectedCustomer);
	}

	public int getSelectedCustomerIndex() {
		return selectedCustomerIndex;
	}

	public void setSelectedCustomerIndex(int selectedCustomerIndex) {
		int old = this.selectedCustomerIndex;
		this.selectedCustomerIndex = selectedCustomerIndex;
		changes.firePropertyChange("selectedCustomerIndex", old, selectedCustomerIndex);
	}

	public Project getSelectedProject() {
		return selectedProject;
	}

	/**
	 * Selects the model's own project that equals the given one, or none.
	 */
	public void setSelectedProject(Project selectedProject) {
		Project old = this.selectedProject;
		int index = project.indexOf(selectedProject);
		this.selectedProject = index < 0 ? null : project.get(index);
		changes.firePropertyChange("selectedProject", old, this.selectedProject);
	}

	public GregorianCalendar getFromDate() {
		return fromDate;
	}

	/**
	 * The range starts at the first moment of the chosen day, so that the day's entries are in it.
	 */
	public void setFromDate(GregorianCalendar fromDate) {
		GregorianCalendar old = this.fromDate;
		if (fromDate != null) {
			// Drops the time of day in the default time zone: 3 March 15:30 becomes 3 March 00:00.
			// The to date is kept as given, time included.
			fromDate = new GregorianCalendar(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
		}
		this.fromDate = fromDate;
		// Listeners get the cut-off value, not the argument.
		changes.firePropertyChange("fromDate", old, fromDate);
	}

	public GregorianCalendar getToDate() {
		return toDate;
	}

	public void setToDate(GregorianCalendar toDate) {
		GregorianCalendar old = this.toDate;
		this.toDate = toDate;
		changes.firePropertyChange("toDate", old, toDate);
	}

	public void setOAConnection(OpenAirRestConnection oaConnection) {
		this.oaConnection = oaConnection;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
}
