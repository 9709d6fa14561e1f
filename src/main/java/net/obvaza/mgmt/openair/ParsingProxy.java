package net.obvaza.mgmt.openair;

import java.util.List;

import net.obvaza.mgmt.api.xml.EntityInterface;

import org.apache.axiom.om.OMElement;

/**
 * Turns an XML answer of a remote system into entity objects
 */
public interface ParsingProxy {
	/**
	 * Parse all objects of the given entity class in the element
	 * @param clazz the entity class to create
	 * @param element the XML answer
	 * @return the entities found, possibly none
	 */
	public <T extends EntityInterface> List<T> parse(Class<T> clazz, OMElement element);
}
