/*
 * Immutable record of one tag: its name, a value with its declared type, and a flag marking the
 * tag as repeated.
 */
package net.obvaza.mgmt.ooxml;

public class MappingInfo {

	private final boolean isMultiTag;
	private final String tagName;
	private final Class type;
	private final Object value;

	public MappingInfo(boolean isMultiTag, String tagName, Class type, Object value) {
		super();
		this.isMultiTag = isMultiTag;
		this.tagName = tagName;
		this.type = type;
		this.value = value;
	}
	
	public boolean isMultiTag() {
		return this.isMultiTag;
	}
	
	public String getTagName() {
		return this.tagName;
	}
	
	public Class getType() {
		return this.type;
		
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(Class<T> t) {
		return (T)this.value;
	}
	
}
