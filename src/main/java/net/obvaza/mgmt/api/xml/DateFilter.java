package net.obvaza.mgmt.api.xml;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A filter for Date based values on a given field By default loads data all from
 * now up to the end of data.<br/>
 * <br/>
 * The date may include time or only date values, depending on configuration.<br/>
 * 
 * 
 *
 */
public class DateFilter extends FilterEntity {

	/**
	 * The start defaults to the moment of construction, so the filter returns data from now
	 * onward.
	 */
	private GregorianCalendar startdate = new GregorianCalendar();
	private GregorianCalendar enddate = null;
	private final String field;
	private boolean includeTime = false;

	/**
	 * Create a new DateFilter
	 * 
	 * @param field The name of the field as it is in the remote system.
	 */
	public DateFilter(String field) {
		this.field = field;
	}

	public GregorianCalendar getStartdate() {
		return startdate;
	}

	public void setStartdate(GregorianCalendar date) {
		this.startdate = date;
	}

	public GregorianCalendar getEnddate() {
		return enddate;
	}

	@Override
	public String getFilterExtension() {
		StringBuffer sb = new StringBuffer();
		// With an end date the field appears twice, e.g. field="created,created", one per filter
		// name below.
		sb.append("field=\"" + this.field);
		if (enddate != null) {
			sb.append("," + this.field);
		}
		sb.append("\" ");
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see net.obvaza.mgmt.api.xml.FilterEntity#getFilterName()
	 */
	@Override
	public String getFilterName() {
		StringBuffer sb = new StringBuffer();
		// The order of names must match the order of the dates in the body: newer-than first, then
		// older-than.
		sb.append("newer-than");
		if (enddate != null) {
			sb.append(",older-than");
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.obvaza.mgmt.api.xml.FilterEntity#getFilterBody()
	 */
	@Override
	public String getFilterBody() {
		return toString();
	}

	public void setEnddate(GregorianCalendar date) {
		this.enddate = date;
	}

	/**
	 * The body consists of the start date block and, if present, the end date block.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(dateToString(startdate));
		if (enddate != null) {
			sb.append(dateToString(enddate));
		}
		return sb.toString();
	}

	public boolean isIncludeTime() {
		return includeTime;
	}

	public void setIncludeTime(boolean includeTime) {
		this.includeTime = includeTime;
	}

	public String getField() {
		return field;
	}

	private String dateToString(GregorianCalendar date) {
		StringBuffer sb = new StringBuffer();
		sb.append("<Date>\r\n");
		sb.append("     <year>" + date.get(Calendar.YEAR) + "</year>\r\n");
		// Calendar months start at 0, so January is written as 1.
		sb.append("     <month>" + (date.get(Calendar.MONTH) + 1) + "</month>\r\n");
		sb.append("     <day>" + date.get(Calendar.DAY_OF_MONTH) + "</day>\r\n");
		// Time parts appear only if includeTime was set before the body is built.
		if (includeTime) {
			sb.append("     <hour>" + date.get(Calendar.HOUR_OF_DAY) + "</hour>\r\n");
			sb.append("     <minute>" + date.get(Calendar.MINUTE) + "</minute>\r\n");
			sb.append("     <second>" + date.get(Calendar.SECOND) + "</second>\r\n");
		}
		sb.append("</Date>\r\n");
		return sb.toString();
	}
	
}
