package net.obvaza.mgmt.api.xml;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.namespace.QName;

/**
 * One variable entity attribute as defined by the openair_entity_configuration.xml: its common
 * name, the xpath of its field in an OpenAir object, the java type of its value, an optional map
 * of coded values and the value read from OpenAir.
 *
 * @param <T> the java type of the value
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute<T> implements Serializable {
	private static final long serialVersionUID = 2871635497311806547L;
	private String name;
	private String xpath;
	/**
	 * The class name of the value type, kept as text so it marshals and serialises.
	 */
	private String type;
	/**
	 * Never null in an object made by a constructor.
	 */
	private Map<Integer, String> valuemap = new HashMap<>();
	private String value;

	public Attribute() {
	}

	public Attribute(String name, String xpath, Class<T> type) {
		this.name = name;
		this.xpath = xpath;
		// Only the class name is kept; getType resolves it on every call.
		this.type = type.getName();
	}

	public String getName() {
		return name;
	}

	public String getXpath() {
		return xpath;
	}

	@SuppressWarnings("unchecked")
	public Class<T> getType() {
		try {
			// A type name that is not on the class path becomes an IllegalStateException.
			return (Class<T>) Class.forName(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Map<Integer, String> getValuemap() {
		return valuemap;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The value as mapped by the valuemap; a value that is no key of the map is returned as it is.
	 */
	public String getMapvalue() {
		try {
			// With valuemap {2 = "Closed"}, the value "2" gives "Closed" and "7" stays "7". Text
			// or null throws NumberFormatException and is returned unchanged.
			Integer key = Integer.valueOf(value);
			if (valuemap.containsKey(key)) {
				return valuemap.get(key);
			}
		} catch (NumberFormatException e) {
			// not a coded value
		}
		return value;
	}

	public String toXmlString() {
		StringWriter sw = new StringWriter();
		try {
			Marshaller marshaller = JAXBContext.newInstance(Attribute.class).createMarshaller();
			// As a fragment there is no XML declaration, so the text starts with <attribute>.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			// Wrapped in a JAXBElement because Attribute has no root element annotation of its
			// own.
			marshaller.marshal(new JAXBElement<Attribute>(QName.valueOf("attribute"), Attribute.class, this), sw);
		} catch (JAXBException e) {
			// On failure, whatever was written so far is returned, possibly an empty string.
			e.printStackTrace();
		}
		return sw.toString();
	}
}
