package net.obvaza.mgmt.api.xml;

/**
 * Used to map any type of unspecified entity. Handle with care!
 * 
 *
 */
public class AnyEntity extends AbstractEntity implements EntityInterface {
	/**
	 * Free-form type label, held apart from getType, which always answers ANY.
	 */
	private String type = "AnyEntity";

	public AnyEntity() {
	}

	@Override
	public EntityType getType() {
		return EntityType.ANY;
	}

	public void setTypeString(String type) {
		this.type = type;
	}

	public String getTypeString() {
		return this.type;
	}
	
}
