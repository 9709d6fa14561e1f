package net.obvaza.mgmt.api.xml;

/**
 * This class may be used, whenever strings shall be wrapped into an Entity
 * object, for example as the value of a QueryEntity:
 * new QueryEntity("fieldname", new StringEntity("value"));
 */
public class StringEntity extends AbstractEntity {

    /**
     * @param id
     */
    public StringEntity(String id) {
        // Lets a plain string act as a query value; its id is what getFieldXml nests into the XML.
        super(id);
    }

    public StringEntity() {
        super();
    }

    @Override
    public EntityType getType() {
        return EntityType.STRING;
    }

}
