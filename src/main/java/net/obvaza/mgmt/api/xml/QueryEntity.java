package net.obvaza.mgmt.api.xml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A wrapper class to track the fieldname and matching
 * value (as AbstractEntity) for it.
 * A instance of this class plays the appearance as single filter
 * condition for an instance of the Query class
 */

public class QueryEntity implements Serializable {
    private static final long serialVersionUID = -7729141704482319085L;
    private final String field;
    private final AbstractEntity value;
    private static Logger logger = LogManager.getLogger(QueryEntity.class);

    public QueryEntity(String field, AbstractEntity value) {
        this.field = field;
        this.value = value;
    }

    /**
     * Parses this condition into an XML representation which is
     * suitable to use within an OpenAir query clause.
     * 
     * @param forEntity
     *            Specifies the OpenAir entity to use for xpath translation
     *            purposes. If the field is not a known attribute of the
     *            entity, the field name itself is used as xpath expression.
     * @return An xml string of this condition
     */
    public String getFieldXml(Class<? extends EntityInterface> forEntity) {
        String querystring = "";

        /**
         * Read all Attributes from the entity. This is required for parsing the
         * xpath query.
         */
        try {
            // Needs a public no-arg constructor on the entity class, and that class must extend
            // AbstractEntity, or the cast fails with ClassCastException.
            final AbstractEntity any = (AbstractEntity) forEntity.newInstance();
            Map<String, String> nameset = new HashMap<String, String>();
            for (Attribute attr : any.getAttributes()) {
                String xp = attr.getXpath();
                String nm = attr.getName();
                // If two attributes share a name, the one read last wins.
                nameset.put(nm, xp);
            }

            String xpath = nameset.get(field);
            if (xpath == null) {
                logger.warn(String.format("Field with name '%s' not found in entity '%s'.", field, forEntity.getSimpleName()));
                logger.warn(String.format("Will assume that '%s' is also the xpatch expression.", field));
                // An unknown field is used as its own xpath, so a plain element name such as "id"
                // still produces <id>value</id>.
                xpath = field;
            }

            /**
             * Wrap the entity id into one XML element per xpath step. An
             * input of userq/login results in
             * <userq><login>entity-id</login></userq>
             */
            StringTokenizer tokens = new StringTokenizer(xpath, "/");
            // Pushing every step and then popping wraps the innermost step first. For "a/b" the
            // result is <a><b>id</b></a>.
            Stack<String> stack = new Stack<String>();

            while (tokens.hasMoreTokens()) {
                stack.push(tokens.nextToken());
            }
            // The id goes in as it is, with no escaping, so characters like '<' or '&' reach the
            // XML unchanged.
            querystring = value.getId();

            while (!stack.isEmpty()) {
                querystring = encapsulate(querystring, stack.pop());
            }
            return querystring;

        } catch (InstantiationException | IllegalAccessException ex) {
            // Without the condition the query would match more than asked for.
            throw new IllegalArgumentException(String.format("Cannot read the attributes of entity '%s'.", forEntity.getSimpleName()), ex);
        }
    }

    public String getField() {
        return field;
    }

    public EntityInterface getValue() {
        return value;
    }

    public String toString() {
        // A null field prints as "null", but a null entity throws here.
        return field + "|" + value.getId();
    }

    /**
     * Util to create an XML entity of the given entity name, where 'value' is
     * nested into
     * 
     * @param value
     *            A string that is put into the <wrapper>..</wrapper> content.
     *            The value is never modified, not serialized, not normalized,
     *            anything.
     * @param wrapper
     *            The Xml entity/tag name.
     */
    private String encapsulate(String value, String wrapper) {
        return "<" + wrapper + ">" + value + "</" + wrapper + ">";
    }
}
