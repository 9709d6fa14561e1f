/*
 * Holds one timesheet line as an entity: amount, timesheet id, date, notes and the linked user,
 * customer, project and project task, each set and read through accessors. Some setters replace
 * null with a default, but only when they are called, so a new entry still has a null user and
 * customer while its amount already starts at zero.
 */
package net.obvaza.mgmt.api.xml;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class TimesheetEntry extends AbstractEntity {
    private BigDecimal amount = BigDecimal.ZERO;
    private String timesheetid;
    private User user;
    private Customer customer;
    private GregorianCalendar date;
    private Project project;
    private String notes;
    private Projecttask projecttask;

    public TimesheetEntry() {
    }

    /**
     * @param id
     */
    public TimesheetEntry(String id) {
        super(id);
    }

    /**
     * Sets the amount; null sets it to zero
     * 
     * @param amount
     */
    public void setAmount(BigDecimal amount) {
        // A null amount is stored as zero, and the field starts at zero, so getAmount never
        // returns null.
        if (amount != null) {
            this.amount = amount;
        } else {
            this.amount = BigDecimal.ZERO;
        }
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * ID of the timesheet, this item belongs to
     * 
     * @param timesheetid
     */
    public void setTimesheetid(String timesheetid) {
        this.timesheetid = timesheetid;
    }

    public String getTimesheetid() {
        return timesheetid;
    }

    public Projecttask getProjecttask() {
        return projecttask;
    }

    public void setProjecttask(Projecttask projecttask) {
        this.projecttask = projecttask;
    }

    public void setUser(User user) {
        // A null user is replaced by a new placeholder User built from fixed unknown values, so
        // after any call to setUser, getUser returns an object.
        if (user != null) {
            this.user = user;
        } else {
            User u = new User("unknown", "unknown@domain");
            this.user = u;
        }
    }

    public User getUser() {
        return user;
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

    public void setCustomer(Customer customer) {
        // A null customer becomes a new placeholder named unknown with id -1, so callers of
        // getCustomer().getId() after setCustomer(null) get that id instead of a null reference.
        if (customer != null) {
            this.customer = customer;
        } else {
            Customer c = new Customer("unknown");
            c.setId("-1");
            this.customer = c;
        }
    }

    @Override
    public EntityType getType() {
        return EntityType.TIMESHEETENTRY;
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
