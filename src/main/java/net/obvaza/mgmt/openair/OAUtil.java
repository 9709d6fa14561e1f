package net.obvaza.mgmt.openair;

import net.obvaza.mgmt.api.xml.Costcenter;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.TimesheetEntry;

/**
 * Helpers for the OpenAir XML API
 */
public class OAUtil {
	/**
	 * The OpenAir object name of an entity class: a timesheet entry is a Task, a cost center a
	 * CostCenter; every other entity is named like its class.
	 */
	public static String getObjectName(Class<? extends EntityInterface> clazz) {
		// Compares exact classes, so a subclass of TimesheetEntry or Costcenter gets its own
		// simple name.
		if (TimesheetEntry.class.equals(clazz)) {
			return "Task";
		}
		if (Costcenter.class.equals(clazz)) {
			return "CostCenter";
		}
		return clazz.getSimpleName();
	}
}
