package net.obvaza.mgmt.api.xml;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

/**
 * One task within a project which can have a duration (or negative duration)
 * 
 *
 */
public class Projecttask extends AbstractEntity {
	/**
	 * Starts at zero and never becomes null through setAmount.
	 */
	private BigDecimal amount = BigDecimal.ZERO;
	private String timesheetid;
	private String name;
	private Customer customer;
	private GregorianCalendar date;
	private Project project;
	private String notes;
	private boolean billable;
	
	
	public Projecttask() {
		super();
	}
	
	public Projecttask(String id) {
        super(id);
	}

	/**
	 * Set the amount of units (decimal) of this entry. If null gets passed
	 * the amount will be set to zero.
	 * 
	 * @param amount
	 */
	public void setAmount(BigDecimal amount) {
		// A null argument becomes zero, so getAmount never returns null once set through here.
		if (amount != null)
			this.amount = amount;
		else
			this.amount = BigDecimal.ZERO;
	}
	/**
	 * Get the amount.
	 * @return
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	public void setTimesheetid(String timesheetid) {
		this.timesheetid = timesheetid;
	}

	public String getTimesheetid() {
		return timesheetid;
	}

	public void setName(String name) {
		// A null name is stored as empty; before any call the name is still null.
		if (name != null)
			this.name = name;
		else
			this.name = "";
	}

	public String getName() {
		return name;
	}

	public GregorianCalendar getDate() {
		return date;
	}

	public void setDate(GregorianCalendar date) {
		this.date = date;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

	public boolean isBillable() {
		return billable;
	}

	public void setCustomer(Customer customer) {
		if (customer != null)
			this.customer = customer;
		else {
			// A null customer is replaced by a placeholder with id -1, so getCustomer never
			// returns null after this setter is called.
			Customer unknown = new Customer("unknown");
			unknown.setId("-1");
			this.customer = unknown;
		}
	}

	@Override
	public EntityType getType() {
		return EntityType.PROJECTTASK;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

}
