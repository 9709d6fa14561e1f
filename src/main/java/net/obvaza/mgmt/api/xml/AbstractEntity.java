package net.obvaza.mgmt.api.xml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.tree.ImmutableNode;
import org.apache.commons.configuration2.tree.xpath.XPathExpressionEngine;
import org.apache.log4j.Logger;

/**
 * A generic entity wrapper. Has an id and might contain additional attributes.
 * Possible object types could be {@link Project}, {@link Customer} etc.
 * 
 *
 */
@XmlTransient
public abstract class AbstractEntity implements EntityInterface, Serializable {
	private static final long serialVersionUID = 7834764989608073554L;
	private String id;
	
	/**
	 * This is a list of variable entity attributes which are defined by the openair_entity_configuration.xml
	 */
	@XmlElementWrapper(name="attributes")
	private List<Attribute> attribute = new ArrayList<>(5);

	@XmlTransient 
	private static final Logger logger = Logger.getLogger(AbstractEntity.class);
	

	/**
	 * Constructor called from inheriting classes for defined objects
	 */
	public AbstractEntity(String id) {
		this();
		this.id = id;
	}
	
	/**
	 * Constructor called without id for no yet defined objects
	 */
	public AbstractEntity() {
		// The simple class name is the key into the configuration, so a class named Project reads
		// entity[@class='Project'].
		String name = getClass().getSimpleName();

		Configurations configs = new Configurations();
        try {
            XMLConfiguration config
                = configs.xml("openair_entity_configuration.xml");
            // access configuration properties
            config.setExpressionEngine(new XPathExpressionEngine());
            // Mandatory attributes come first, then optional ones; both end up in the same list in
            // that order.
            List<HierarchicalConfiguration<ImmutableNode>> attributeNodes = config.configurationsAt("entity[@class='" + name + "']/attributes/attribute");
            for(HierarchicalConfiguration attr: attributeNodes) {
                // Without a class attribute the attribute type defaults to java.lang.String; an
                // unknown class name aborts all remaining attribute reading.
                Class attributeClass = Class.forName(attr.getString("@class", "java.lang.String"));
                Attribute entityAttribute = new Attribute(attr.getString("name"), attr.getString("xpath"), attributeClass);
                List<HierarchicalConfiguration> mapEntries = attr.configurationsAt("valuemap/map");
                for(HierarchicalConfiguration mapEntry: mapEntries) {
                    // A map entry without a key is stored under 0, and an entry without a value
                    // maps to null.
                    Integer key = mapEntry.getInteger("key", 0);
                    String value = mapEntry.getString("value", null);
                    entityAttribute.getValuemap().put(key, value);
                }
                attribute.add(entityAttribute);
                logger.debug(String.format("Reading entity '%s' attribute from configuration '%s'", name, entityAttribute.toXmlString()));
            }
            // Same steps as the mandatory attributes, for the optional_attributes section.
            attributeNodes = config.configurationsAt("entity[@class='" + name + "']/optional_attributes/attribute");
            for(HierarchicalConfiguration attr: attributeNodes) {
                Class attributeClass = Class.forName(attr.getString("@class", "java.lang.String"));
                Attribute entityAttribute = new Attribute(attr.getString("name"), attr.getString("xpath"), attributeClass);
                List<HierarchicalConfiguration> mapEntries = attr.configurationsAt("valuemap/map");
                for(HierarchicalConfiguration mapEntry: mapEntries) {
                    Integer key = mapEntry.getInteger("key", 0);
                    String value = mapEntry.getString("value", null);
                    entityAttribute.getValuemap().put(key, value);
                }
                attribute.add(entityAttribute);
                logger.debug(String.format("Reading entity '%s' attribute from configuration '%s'", name, entityAttribute.toXmlString()));
            }
        }
        catch(ConfigurationException | ClassNotFoundException e) {
			// An entity without its configured attributes is not built.
			throw new IllegalStateException(String.format("Cannot read the attributes of entity '%s'.", name), e);
		}
	}

	/**
	 * Get the list of entity attributes (mandatory and optional) as read from the configuration.
	 * @return
	 */
	public List<Attribute> getAttributes() {
		// Returns the live list, so changes made by callers alter this entity.
		return attribute;
	}
	
	/**
	 * Get the attribute that matches the given name. The name is the one used in the configuration
	 * which might be something like "name" on one or "contact-id" on the other entity. In any way
	 * this should be the "common name" across all entities.
	 * @param name
	 * @return an attribtute or null
	 */
	public Attribute getAttributeByName(String name) {
		for(Attribute current: this.attribute) {
			// Returns the first match, so with duplicate names a later attribute cannot be
			// reached; an attribute with a null name throws here.
			if(current.getName().equals(name)) return current;
		}
		return null;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
		
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			// A new JAXB context is built on every call, which makes this method costly in loops.
			JAXBContext context = JAXBContext.newInstance(this.getClass());
	        Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // omit the XML declaration
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

            // The root element is the lower-cased simple class name, e.g. Project becomes project.
            QName qname = QName.valueOf(getClass().getSimpleName().toLowerCase());
            @SuppressWarnings("unchecked")
			Class<AbstractEntity> type = (Class<AbstractEntity>) this.getClass();
            JAXBElement<AbstractEntity> element = new JAXBElement<AbstractEntity>(qname,  type, this);    
            marshaller.marshal(element, sw);

	        sw.flush();

		} catch (JAXBException e) {
			e.printStackTrace();
		} 
		
		// On a marshalling error whatever was written so far is returned, possibly an empty
		// string.
		return sw.toString();
	}

	@Override
	public EntityType getType() {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this==obj)
            return true;
        if (obj == null)
            return false;
        if (obj instanceof AbstractEntity) {
        	// Only the id is compared, so subclasses compare equal if their ids match.
        	AbstractEntity other = (AbstractEntity) obj;

        	if (id == null) {
        		if (other.id != null)
                    return false;
        	} else if (!id.equals(other.id))
                return false;
    		
    		return true;

        }
        return false;
	}

	@Override
	public int hashCode() {
		// Equal entities have equal ids.
		return id == null ? 0 : id.hashCode();
	}
	
	/**
	 * Kept out of XML; the support instance is bound to this entity as event source.
	 */
	@XmlTransient
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * Get the PropertyChangeSupport, which can be used to add or remove a
	 * PropertyChangeListener
	 *
	 * @return PropertyChangeSupport
	 */
	protected PropertyChangeSupport getPropertyChangeSupport() {
		return changes;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
	
	/**
	 * Default observer of properties, which logs the name of the changed
	 * property.
	 *
	 */
	public void propertyChange(PropertyChangeEvent event) {
		logger.debug(String.format("AbstractEntity property '%s' has been changed.", event.getPropertyName()));
	}
	

}
