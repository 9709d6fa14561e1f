/*
 * Builds a list of tag/value pairs from an entity. The public getValue asks getTags for the fixed
 * tag names that belong to the entity's type. It then resolves each tag with the private getValue,
 * which reads bean properties through Commons BeanUtils and wraps each result in a MappingInfo.
 * Date tags are turned into German-locale text. Entries come back in the order that getTags lists
 * the tags.
 */
package net.obvaza.mgmt.ooxml;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.TimesheetEntry;

import org.apache.commons.beanutils.PropertyUtils;

public class TagMapUtil
{

	/**
	 * Get the actual tag values from the given EntityInterface object
	 * @param o
	 * @return
	 */
	public static List<MappingInfo> getValue(EntityInterface o) {
		// A null entity gives an empty list, not null. Otherwise each tag adds exactly one entry,
		// which is null when the private getValue fails on a checked reflection error.
		List<MappingInfo> list = new ArrayList<MappingInfo>(1);
		
		if(o == null) return list;
		//get the list of tags for the implementation of EntityInterface
		List<String> tags = getTags(o);
		for (String s : tags)
		{
			//get the value/mapvalue for that tag
			list.add( getValue(s,o) );
		}
		
		return list;
	}


	/**
	 * Get List of tags that are mapped onto values
	 * @param object
	 * @return
	 */
	private static List<String> getTags(EntityInterface object) {
		List<String> list = new ArrayList<String>(1);

		// The tags depend only on the entity's type. Types without a case here, such as STRING or
		// COSTCENTER, give an empty tag list, so the caller gets no entries for them.
		switch (object.getType()) {
		case CUSTOMER:
			list.add("TAG_CUSTOMER");
			break;
		case ENVELOPE:
			list.add("TAG_CURRENT_DATE");
			break;
		case TIMESHEETENTRY:
			// Timesheet-entry tags are dotted names such as TAG_TS_ENTRY.NOTES, and each must
			// match a case string in the private getValue exactly.
			String prefix = "TAG_TS_ENTRY" + ".";
			list.add(prefix+"NOTES");
			list.add(prefix+"DATE");
			list.add(prefix+"CONSULTANT");
			list.add(prefix+"CUSTOMER");
			break;
		case TIMESHEET:
			list.add("TAG_TS_ENTRY");
			break;
		case USER:
			list.add("TAG_CREATOR");
			list.add("TAG_CREATOR_EMAIL");
			break;
		case PROJECT:
			list.add("TAG_PO");
			break;
		}
		
		return list;
	}


	/**
	 * Map the tag value to the field in the java bean
	 * @param tag
	 * @param bean
	 * @return
	 */
	private static MappingInfo getValue(String tag, Object bean) {
		MappingInfo info = null;
		Object value = null;
		try {
			// An unmatched tag does not fail: the default case returns a MappingInfo carrying the
			// literal text TAG unkown. Dotted property paths such as customer.name are resolved by
			// BeanUtils as nested getters.
			switch (tag) 
			{
			case "TAG_CUSTOMER":
				value = PropertyUtils.getProperty(bean, "name");
				info = new MappingInfo(false, tag, String.class, value);
				break;
			case "TAG_PO":
				value = PropertyUtils.getProperty(bean, "po");
				info = new MappingInfo(false, tag, String.class, value);
				break;
			case "TAG_TS_ENTRY.CUSTOMER":
				value = PropertyUtils.getProperty(bean, "customer.name");
				info = new MappingInfo(false, tag, String.class, value);
				break;
			// This is the only mapping built with true and TimesheetEntry.class. Its value is the
			// bean's whole entries property, not a single string.
			case "TAG_TS_ENTRY":
				value = PropertyUtils.getProperty(bean, "entries");
				info = new MappingInfo(true, tag, TimesheetEntry.class, value);
				break;
			case "TAG_TS_ENTRY.DATE":
				// Formats the entry's date with German day names, e.g. "Mo., 03.02.2025".
				SimpleDateFormat ff = new SimpleDateFormat("E, dd.MM.yyyy", Locale.GERMAN);
				String date2 = ff.format(((GregorianCalendar) PropertyUtils.getProperty(bean, "date")).getTime());
				info = new MappingInfo(false, tag, String.class, date2);
				break;
			case "TAG_TS_ENTRY.NOTES":
				value = PropertyUtils.getProperty(bean, "notes"); 
				info = new MappingInfo(false, tag, String.class, value);
				break;
			case "TAG_TS_ENTRY.CONSULTANT":
				value = PropertyUtils.getProperty(bean, "user.name");  //user name
				info = new MappingInfo(false, tag, String.class, value);
				break;
			case "TAG_CURRENT_DATE":
				GregorianCalendar cal = (GregorianCalendar) PropertyUtils.getProperty(bean, "date");
				SimpleDateFormat f = new SimpleDateFormat("E, dd.MM.yyyy", Locale.GERMAN);
				String date = f.format(cal.getTime());
				info = new MappingInfo(false, tag, String.class, date);
				break;
			case "TAG_CREATOR":
				value = PropertyUtils.getProperty(bean, "name");
				info = new MappingInfo(false,tag, String.class, value);
				break;
			default:
				info = new MappingInfo(false, tag, String.class, "TAG unkown");
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return info;
	}
}
