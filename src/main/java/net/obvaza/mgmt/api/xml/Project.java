package net.obvaza.mgmt.api.xml;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

public class Project extends AbstractEntity {
	@XmlTransient
	private static final long serialVersionUID = -3360211743814244090L;
	/**
	 * Has no default value, so getPo fails until a name is set.
	 */
	private String name;
	private Costcenter costcenter = null;
	private Customer customer = null;
	private String externalid = "";
	private BigDecimal budget;
	private String currency;
	private BigDecimal budget_time;
	private Map<String, String> extendedFieldsList = new HashMap<>();
	
	
	public Project(String id) {
		super(id);
	}
	
	public Project() {
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	public Costcenter getCostcenter() {
		return costcenter;
	}
	
	public void setCostcenter(Costcenter costcenter) {
		this.costcenter = costcenter;
	}
	
	@Override
	public EntityType getType() {
		return EntityType.PROJECT;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	public Customer getCustomer() {
		return this.customer;
	}
	
	public String getPo() {
		// Takes the text after the last occurrence of the customer name plus one separator
		// character. Example: name "Acme Corp po12" with customer "Acme Corp" gives "PO12".
		// Requires name and customer to be set; a name without the customer name, or without text
		// after it, gives "".
		int at = name.lastIndexOf(customer.getName());
		if(at < 0) return "";
		String po = this.name.substring(Math.min(name.length(), at+customer.getName().length()+1));
		po = po.trim().toUpperCase();
		return po;
	}

	public void setExternalid(String externalid) {
		this.externalid = externalid;
	}

	public String getExternalid() {
		return this.externalid;
	}

	/**
	 * Get the budget for this Project
	 *
	 * @return
	 */
	public BigDecimal getBudget() {
		return this.budget;
	}
	
	/**
	 * Set the budget for this Project
	 * @param budget
	 */
	public void setBudget(BigDecimal budget) {
		this.budget=budget;
	}

	/**
	 * The currency ISO code this budget is in. 
	 * @return
	 */
	public String getCurrency() {
		return this.currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	/**
	 * The time budget in hours
	 * @return
	 */
	public BigDecimal getBudget_time() {
		return this.budget_time;
	}

	/**
	 * @param budget_time the budget_time to set
	 */
	public void setBudget_time(BigDecimal budget_time) {
		this.budget_time = budget_time;
	}

	/**
	 * Get the extended fields list as a map. Each value in the map
	 * is related to a key.
	 * @return the extendedFieldsList
	 */
	public Map<String, String> getExtendedFieldsList() {
		return this.extendedFieldsList;
	}

	/**
	 * @param extendedFieldsList the extendedFieldsList to set
	 */
	@XmlElementWrapper(name = "extendedFieldsList")
	public void setExtendedFieldsList(Map<String, String> extendedFieldsList) {
		// Replaces the map itself; a null argument makes putExtendedFieldsList throw.
		this.extendedFieldsList = extendedFieldsList;
	}
	
	public void putExtendedFieldsList(String fieldname, String value) {
		this.extendedFieldsList.put(fieldname, value);
	}
}
