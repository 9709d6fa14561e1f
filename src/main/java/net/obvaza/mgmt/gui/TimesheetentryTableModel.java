package net.obvaza.mgmt.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

/**
 * Provides a table model for a JTable that
 * implements a List of {@link TimesheetEntry}s.
 *
 */
public class TimesheetentryTableModel extends AbstractTableModel{

	private List<TimesheetEntry> data;

	public TimesheetentryTableModel(List<TimesheetEntry> data) {
		this.data = data;
	}

	public TimesheetentryTableModel() {
		data = new ArrayList<>();
	}
	@Override
	public int getColumnCount() {
		// Must match the nine cases handled in getValueAt.
		return 9;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex) {
		// An entry without a user or project shows empty cells for them.
		case 0: 
			User u = data.get(rowIndex).getUser();
			return u != null ? u.getName() : null;
		case 1: u = data.get(rowIndex).getUser();
				return u != null ? u.getEmail() : null;
		case 2: return data.get(rowIndex).getCustomer().getName();
		case 3: GregorianCalendar c = data.get(rowIndex).getDate();
				// German weekday abbreviation and day.month.year, e.g. "Mo, 05.03.2012".
				SimpleDateFormat f = new SimpleDateFormat("E, dd.MM.yyyy", Locale.GERMAN);
				return f.format(c.getTime());
		case 4: return data.get(rowIndex).getAmount().toString();
		case 5: return data.get(rowIndex).getNotes();
		case 6: return "unknown";
		case 7: Project p = data.get(rowIndex).getProject();
				return p != null ? p.getName() : null;
		case 8: return "no PO impl";
		default: return "Error";
		}
	}

	public TimesheetEntry getRowAt(int rowIndex) {
		return data.get(rowIndex);
	}
	public void addTimesheetEntry(TimesheetEntry e) {
		data.add(e);
		// The entry is added last; an equal entry may stand earlier in the list.
		int firstRow = data.size() - 1;
		fireTableRowsInserted(firstRow, firstRow);
	}
	public void removeAll() {
		int  lastRow = data.size() -1 ;
		// On an empty list this still reports row 0 as deleted, so listeners receive a range even
		// with nothing removed.
		if(lastRow < 0) lastRow = 0;
		data.clear();
		fireTableRowsDeleted(0, lastRow);
	}
}
