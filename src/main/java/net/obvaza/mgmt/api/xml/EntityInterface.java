package net.obvaza.mgmt.api.xml;

/**
 * A generic entity interface. Has an id and might host some business values
 * 
 * 
 *
 */
public interface EntityInterface {

	/**
	 * Set/update/change the id for this object.
	 * 
	 * @param id
	 */
	void setId(String id);

	/**
	 * Get the id for this object in string format.
	 * 
	 * @return the String representation of the id
	 */
	String getId();

	/**
	 * Get the type of this entity, like {@link EntityType#TIMESHEET} or
	 * {@link EntityType#USER}
	 * 
	 * @return
	 */
	public EntityType getType();

}
