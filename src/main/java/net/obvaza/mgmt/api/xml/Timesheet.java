/*
 * Holds a timesheet as an entity with an identifier and its list of entries; the public list is
 * mapped to the XML element entries and grows through addEntry.
 */
package net.obvaza.mgmt.api.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Timesheet extends AbstractEntity {

    public Timesheet(String id) {
        super(id);
    }

    public Timesheet() {
    }

    @XmlElement(name = "entries")
    public List<TimesheetEntry> entries = new ArrayList<TimesheetEntry>();

    public void addEntry(TimesheetEntry e) {
        entries.add(e);
    }

    public List<TimesheetEntry> getEntries() {
        return entries;
    }

    @Override
    public EntityType getType() {
        return EntityType.TIMESHEET;
    }

}
