/*
 * Binds a JAXB Date element whose public int fields become its child elements. getDateTime turns
 * them into a calendar, and toString renders that calendar as an XML Schema dateTime string.
 */
package net.obvaza.mgmt.api.xml;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

@XmlRootElement(name = "Date")
public class DateTime {
	public int hour    = 0;
	public int minute  = 0; 
	public int second  = 0;
	public int month   = 0;
	public int day     = 0;
	public int year	   = 0;
	
	/**
	 * XmlTransient keeps this computed getter out of the XML binding.
	 */
	@XmlTransient
	public GregorianCalendar getDateTime() {
		// The calendar starts at the current time in the default zone; every field is then
		// overwritten and milliseconds are zeroed, so equal fields give equal instants.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR, this.year);
		// The XML month counts from 1, Calendar's from 0.
		cal.set(Calendar.MONTH, this.month - 1);
		cal.set(Calendar.DAY_OF_MONTH, this.day);
		cal.set(Calendar.HOUR_OF_DAY, this.hour);
		cal.set(Calendar.MINUTE, this.minute);
		cal.set(Calendar.SECOND, this.second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
    @Override
    public String toString(){
    	try {
			XMLGregorianCalendar xmldatetime = DatatypeFactory.newInstance().newXMLGregorianCalendar(getDateTime());
			// The output includes the calendar's zone offset.
			return xmldatetime.toXMLFormat();
		} catch (DatatypeConfigurationException e) {
			Logger.getLogger(this.getClass()).error("Error converting DateTime to XML string.", e);
			e.printStackTrace();
			// On failure an empty string is returned instead of throwing.
			return "";
		}
    }
}
