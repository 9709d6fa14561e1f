/*
 * Converts XML held as Axiom OMElement trees into entity objects. parse finds every element named
 * for the requested class anywhere under the given element and hands each one to a builder chosen
 * by the entity type. The builders read child text with relative XPath through getFieldText and
 * fill the entity's declared attributes through getAttributes. For timesheet entries and projects,
 * they also resolve referenced ids by issuing single-entity queries back through the
 * OpenAirRestConnection. Checked parsing failures are printed, and parse then returns whatever
 * entities it collected before the failure.
 */
package net.obvaza.mgmt.openair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

import net.obvaza.mgmt.api.xml.AbstractEntity;
import net.obvaza.mgmt.api.xml.Attribute;
import net.obvaza.mgmt.api.xml.Costcenter;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.DateTime;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Projecttask;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.StringEntity;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.util.jaxb.JAXBUtils;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.apache.log4j.Logger;
import org.jaxen.JaxenException;

/**
 * This class parses XML fragments and parses them into java objects that implement the EntityInterface
 * 
 */
public class OAParsingProxy implements ParsingProxy 
{

	/**
	 * Used only to turn id references into full entities while parsing timesheet entries and
	 * projects.
	 */
	private final OpenAirRestConnection connection;
	private Logger logger = Logger.getLogger(OAParsingProxy.class);
	
	private OAParsingProxy(OpenAirRestConnection connection)
	{
		this.connection = connection;
	}
	
	/**
	 * Returns a new proxy on every call; instances share nothing except the connection passed in.
	 */
	public static ParsingProxy getInstance(OpenAirRestConnection connection)
	{
		return new OAParsingProxy(connection);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends EntityInterface> List<T> parse(Class<T> clazz, OMElement element)
	{
		List<AbstractEntity> list = new ArrayList<AbstractEntity>(); 
		try
		{
			//Create Xpath expression
			AXIOMXPath xpath = new AXIOMXPath("//" + OAUtil.getObjectName(clazz));
			

			// The // expression matches elements with the class's object name at any depth, so
			// nested occurrences are included too. The selected nodes are elements, which is why
			// each one is cast to OMElement below.
			List<OMNode> nodes =  xpath.selectNodes(element);

			// A throwaway instance supplies the type, so clazz needs an accessible no-argument
			// constructor; if it has none, the exception is printed and an empty list is returned.
			// STRING falls through to the USER branch and is built with getUser. Types with no
			// case produce an empty list.
			switch (clazz.newInstance().getType()) {
			case CUSTOMER:
				for(OMNode node : nodes) {
					list.add(getCustomer((OMElement) node));
				}
				break;
			case TIMESHEETENTRY:
				for(OMNode node : nodes) {
					list.add(getTimesheetEntry((OMElement) node));
				}
				break;
			case STRING:
			case USER:
				for(OMNode node : nodes) {
					list.add(getUser((OMElement) node));
				}
				break;
			case PROJECT:
				for(OMNode node : nodes) {
					list.add(getProject((OMElement) node));
				}
				break;
			case COSTCENTER:
				for(OMNode node : nodes) {
					list.add(getCostcenter((OMElement) node));
				}
				break;
			case PROJECTTASK:
				for(OMNode node : nodes) {
					list.add(getProjecttask((OMElement) node));
				}
				break;
			default:
				break;
			}

		} catch (JaxenException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return (List<T>) list;
	}

	private EntityInterface getAttributes(EntityInterface entity, OMElement element)  throws JaxenException, XMLStreamException
	{
		// The entity must extend AbstractEntity or this cast throws. Each attribute is read
		// through its own XPath, and an absent value is stored as the empty string rather than
		// null. Date values are stored as the DateTime's toString text.
		List<Attribute> attributes = ((AbstractEntity) entity).getAttributes();
		for(@SuppressWarnings("rawtypes") Attribute attr : attributes)
		{
			logger.debug(String.format("Parsing field '%s' of type '%s' with Xpath '%s'.",
					attr.getName(), attr.getType().toString(), attr.getXpath()));
			
			String value = null;
			Object obj = getFieldValue(element, attr);
			if(obj != null) {
				value = obj.toString();
			} else {
				value = "";
			}
			
			attr.setValue(value);
			logger.debug(String.format("Assign field '%s' value '%s', mapvalue '%s'.", 
					attr.getName(),value,attr.getMapvalue()));
		}
		return entity;
	}

	/**
	 * Read the attribute value, as a DateTime for date types and as text otherwise
	 * @param element
	 * @param attr
	 */
	private <T> Object getFieldValue(OMElement element, Attribute<T> attr)  throws JaxenException, XMLStreamException
	{
		Object value = null;
		Class<T> type = attr.getType();
		
		// Only the Date and GregorianCalendar attribute types read a nested Date element; String
		// and every other type take the field's plain text.
		if(type.equals(String.class)) {
			value = getFieldText(element, attr.getXpath());
		} else 
		if(type.equals(java.util.Date.class) || type.equals(GregorianCalendar.class)) {
			value = getFieldDate(element, attr.getXpath());
		} else {
			value = getFieldText(element, attr.getXpath());
		}
		return value;
	}
		
	private Customer getCustomer(OMElement customerelement)  throws JaxenException, XMLStreamException
	{
			String id = getFieldText(customerelement,"id");
			Customer customer = new Customer(id);
			customer.setName(getFieldText(customerelement,"name"));
			getAttributes(customer, customerelement);
		return customer;
	}

	private TimesheetEntry getTimesheetEntry(OMElement entryelement)  throws JaxenException, XMLStreamException
	{
			String id = getFieldText(entryelement,"id");
			TimesheetEntry t = new TimesheetEntry(id);
			getAttributes(t, entryelement);
			// A missing decimal_hours field passes null to BigDecimal, which throws an unchecked
			// exception that escapes parse's catch blocks.
			BigDecimal amount = new BigDecimal(getFieldText(entryelement,"decimal_hours"));
			t.setAmount(amount);
			String tsid = getFieldText(entryelement,"timesheetid");
			t.setTimesheetid(tsid);
			GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
			// clear resets every field, so no time of day from the current instant is left over.
			// With leniency off, an impossible date such as month 2, day 30 is accepted by set but
			// throws once the calendar computes its time.
			cal.clear();
			cal.setLenient(false);
			cal.set(Calendar.YEAR, Integer.valueOf(getFieldText(entryelement,"date/Date/year")));
			// XML months count from 1 while Calendar months count from 0, so month 1 becomes
			// Calendar.JANUARY (0).
			cal.set(Calendar.MONTH, Integer.valueOf(getFieldText(entryelement,"date/Date/month"))-1 );
			cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(getFieldText(entryelement,"date/Date/day")));
			t.setDate(cal);
			String notes = getFieldText(entryelement,"notes");
			t.setNotes(notes);

			getAttributes(t, entryelement);
			
			//Get User
			Query q = new Query(User.class);
			// Each reference id triggers its own single-entity query through the connection, so
			// one entry costs four lookups. Whatever the connection returns, including null, is
			// attached as-is.
			q.addQuery("id", new StringEntity( getFieldText(entryelement,"userid") ), Query.BOOL.AND);
			User user = (User) this.connection.getSingleEntityByQuery(q);
			t.setUser(user);
			//Get Customer
			q = new Query(Customer.class);
			q.addQuery("id", new StringEntity( getFieldText(entryelement,"customerid") ), Query.BOOL.AND);
			Customer customer = (Customer) this.connection.getSingleEntityByQuery(q);
			t.setCustomer(customer);
			//Get Project
			q = new Query(Project.class);
			q.addQuery("id", new StringEntity( getFieldText(entryelement,"projectid") ), Query.BOOL.AND);
			Project project = (Project) this.connection.getSingleEntityByQuery(q);
			t.setProject(project);
			//Get Projecttask
			q = new Query(Projecttask.class);
			q.addQuery("id", new StringEntity( getFieldText(entryelement,"projecttaskid") ), Query.BOOL.AND);
			Projecttask projecttask = (Projecttask) this.connection.getSingleEntityByQuery(q);
			t.setProjecttask(projecttask);

			return t;
	}
	
	private User getUser(OMElement userelement)  throws JaxenException, XMLStreamException
	{
			String id = getFieldText(userelement,"id");
			String username = getFieldText(userelement,"nickname");
			// The email sits two levels down, under the address element. Any missing field passes
			// null to the User.
			String email = getFieldText(userelement,"addr/Address/email");
			String name = getFieldText(userelement,"name");
			User user = new User(username,email);
			user.setId(id);
			user.setName(name);
		return user;
	}

	private Costcenter getCostcenter(OMElement element) throws JaxenException, XMLStreamException 
	{
		String id = getFieldText(element,"id");
		String name = getFieldText(element,"name");
		String active = getFieldText(element, "active");
		String costcenter = getFieldText(element, "costcenter_number__c");

		Costcenter c = new Costcenter(id);
		c.setName(name);
		// Only the value 1 marks the cost center active. A missing or non-numeric active field
		// throws NumberFormatException, which parse does not catch.
		c.setActive( Integer.parseInt(active) == 1 );
		c.setCc_number(costcenter);		

		return c;		
	}
	
	private Project getProject(OMElement element) throws JaxenException, XMLStreamException 
	{
		String id = getFieldText(element,"id");
		String name = getFieldText(element,"name");

		getFieldText(element, "cost_centerid");
		String externalid = getFieldText(element, "externalid");
		String budget = getFieldText(element, "budget");
		String portfolio = getFieldText(element, "Portfolio__c");
		String oppId = getFieldText(element, "opportunity_num__c");
		

		//Get Customer
		Query q = new Query(Customer.class);
		q.addQuery("id", new StringEntity( getFieldText(element,"customerid") ), Query.BOOL.AND);
		Customer customer = (Customer) this.connection.getSingleEntityByQuery(q);

		Project p = new Project(id);
		getAttributes(p, element);
		p.setName(name);
		p.setCustomer(customer);
		p.setExternalid(externalid);
		// A project without a budget field has no budget.
		p.setBudget( budget == null ? null : new BigDecimal(budget));
		// Both extended fields are put under these fixed keys and receive null when the field is
		// absent.
		p.putExtendedFieldsList("Portfolio", portfolio);
		p.putExtendedFieldsList("OpportunityId", oppId);
		
		return p;
	}

	private Projecttask getProjecttask(OMElement element) throws JaxenException, XMLStreamException 
	{
		String id = getFieldText(element,"id");
		String name = getFieldText(element,"name");
		String note = getFieldText(element, "notes");
		String nonBillable = getFieldText(element, "non_billable");
		boolean billable = true;
		
		// A task is billable unless non_billable is exactly the text 1; a missing field or any
		// other value keeps it billable.
		if(nonBillable != null && nonBillable.equals("1")) billable = false;
		
		Projecttask pt = new Projecttask(id);
		getAttributes(pt, element);
		pt.setName(name);
		pt.setNotes(note);
		pt.setBillable(billable);
		
		return pt;
	}
	

	/**
	 * Extract the literal text value from the XML field
	 */
	private String getFieldText(OMElement element, String field) throws JaxenException, XMLStreamException 
	{
		// The path is relative to element, so nested paths like date/Date/year work. Only the
		// first matching text node is returned, and an absent field or one with no text child
		// gives null, never the empty string.
		AXIOMXPath xpath = new AXIOMXPath(element, "./"+field+"/text()");
		Object node = xpath.selectSingleNode(element);
		if(node == null) return null;
		return ((OMText) node).getText();
	}

	private DateTime getFieldDate(OMElement element, String field) throws JaxenException, XMLStreamException 
	{

		DateTime datetime = null;
		// Selects the Date child of the field and unmarshals it with a JAXBContext built on each
		// call. A missing element or an unmarshalling failure yields null.
		AXIOMXPath xpath = new AXIOMXPath(element, "./"+field+"/Date");
		OMElement node = (OMElement) xpath.selectSingleNode(element);
		logger.debug(String.valueOf(node));
		if(node != null) {
			try {
				datetime = (DateTime) JAXBUtils.unmarshal(
						JAXBContext.newInstance(DateTime.class), node, false );
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
		return datetime;
	}

}
