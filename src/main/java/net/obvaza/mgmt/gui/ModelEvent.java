/*
 * Event property names; ModelChangeListener2 matches CLIENTSELECTION exactly, case included.
 */
package net.obvaza.mgmt.gui;

public class ModelEvent {
	public static final String CLIENTSELECTION = "Customer Selection Change";
	public static final String CLIENTLIST = "Customer List Change";
	public static final String PROJECTLIST = "Project List Change";
	public static final String PROJECTSELECTION ="Project Selection Change";
}
