/*
 * Filters timesheet queries by status: the chosen constant names the filter, so approved gives
 * approved-timesheets, while the body and extension are empty.
 */
package net.obvaza.mgmt.api.xml;

/**
 * Query filter for Timesheet entities
 * 
 */

public class TimesheetFilter extends FilterEntity {
    public enum TimesheetFilterType {
        open, rejected, submitted, approved
    }

    private TimesheetFilterType filter;

    public TimesheetFilter(TimesheetFilterType filter) {
        this.filter = filter;
    }

    @Override
    public String getFilterName() {
        // The constant name is used as written, so a null filter given to the constructor fails
        // here.
        return this.filter.toString() + "-timesheets";
    }

    @Override
    public String getFilterBody() {
        return "";
    }

    @Override
    public String getFilterExtension() {
        return "";
    }

    @Override
    public String toString() {
        return getFilterName();
    }

}
