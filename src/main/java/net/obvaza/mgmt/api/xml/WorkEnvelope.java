/*
 * Wraps timesheet entries as an entity with an identifier; entries are added one at a time through
 * addEntries and read back as the same list.
 */
package net.obvaza.mgmt.api.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Envelope holding a list of timesheet entries
 */

public class WorkEnvelope extends AbstractEntity {

    public WorkEnvelope(String id) {
        super(id);
    }

    private List<TimesheetEntry> entries = new ArrayList<TimesheetEntry>();

    public List<TimesheetEntry> getEntries() {
        return entries;
    }

    public void addEntries(TimesheetEntry entry) {
        entries.add(entry);
    }

    @Override
    public EntityType getType() {
        return EntityType.ENVELOPE;
    }

}
