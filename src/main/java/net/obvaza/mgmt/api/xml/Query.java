package net.obvaza.mgmt.api.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an OpenAir query. It holds the type of entity to
 * query for, conditions connected with AND or OR, and filters.
 */

public class Query implements Serializable {
    private static final long serialVersionUID = -6512139644358642291L;
	public enum BOOL { AND,OR }
    public enum Matcher { ALL,EQUAL,LESS_OR_EQUAL,LESS,GREATER_OR_EQUAL,GREATER }
    
    // List of where to constraints
	private final List<QueryEntity> queries_and;
	private final List<QueryEntity> queries_or;
	
	// List of filters to be added
	private final List<FilterEntity> filter;
	
	/**
	 * Determines the 'FOR type_of_entity' of this query. So
	 * a query FOR User u WHERE u.login = 'x'
	 */
	private final Class<? extends EntityInterface> forType; 
	
	/**
	 * If the entity parameter was of type AnyEntity, then we store it here. 
	 */
	private AnyEntity entity = null;

	/**
	 * Create a new OpenAir Query of given type.
	 * @param clazz any Entity extending OpenAir Entity
	 */
	public Query(Class<? extends EntityInterface> clazz) {
		// Initial capacity 1, since most queries carry only a single condition or filter.
		queries_and = new ArrayList<QueryEntity>(1);
		queries_or  = new ArrayList<QueryEntity>(1);
		filter = new ArrayList<FilterEntity>(1);
		this.forType = clazz;
	}

	/**
	 * Create a new OpenAir Query on the given entity class 
	 * @param entity any OpenAir Entity, or AnyEntity
	 */
	public Query(AnyEntity entity) {
		// The stored class is the runtime class of the argument, so a subclass passed here becomes
		// the FOR type.
		this(entity.getClass());
		this.entity = entity;
	}
	
	
	/**
	 * Add a query to this object. Multiple query parts must be
	 * connected with 'and' or 'or', and this tells the object how
	 * to do that.
	 * @param condition New query part
	 * @param type (AND or OR)
	 */
	public void addQuery(QueryEntity condition, BOOL type) {
		// A null type throws NullPointerException here; the empty default branch is never reached
		// with a non-null BOOL.
		switch (type) {
		case AND:
			queries_and.add(condition);
			break;
		case OR:
			queries_or.add(condition);
			break;
		default:
		}
	}
	

	/**
	 * Add a query condition to this object. Multiple query parts must be
	 * connected with 'and' or 'or', and this tells the object how
	 * to do that.
	 * 
	 * @param field name of the xml element
	 * @param value the value to match
	 * @param type AND or OR the condition
	 */
	public void addQuery(String field, AbstractEntity value, BOOL type) {
		QueryEntity qe = new QueryEntity(field, value);
		addQuery(qe, type);
	}

	/**
	 * Add a filter parameter to the query. Each query may have multiple filters.
	 * @param filter
	 */
	public void addFilter(FilterEntity filter) {
		this.filter.add(filter);
	}
	
	
	/**
	 * get all filters for this object
	 * @return
	 */
	public List<FilterEntity> getFilter() {
		// Returns the live list, so callers that modify it change this query's filters.
		return this.filter;
	}
	
	
	/**
	 * Reads all stored AND conditions.
	 * @return the AND conditions
	 */
	public List<QueryEntity> getAndConditions() {
		// Returns the live list; changes by the caller show up in later output.
		return queries_and;
	}

	/**
	 * Reads all stored OR conditions.
	 * @return the OR conditions
	 */
	public List<QueryEntity> getOrConditions() {
		return queries_or;  
	}


	

	public AnyEntity getEntity() {
		return entity;
	}

	
	public Class<? extends EntityInterface> getForType() {
		return forType;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Only when the FOR type is AnyEntity is the name taken from the stored entity; this
		// relies on the AnyEntity constructor, because entity stays null otherwise.
		if(getForType().getSimpleName().equalsIgnoreCase("AnyEntity")) {
			sb.append(entity.getTypeString());
		}else {
			sb.append(getForType().getSimpleName());
		}
		sb.append("|{");
		for(QueryEntity e : queries_and) {
			sb.append(e.toString());
			sb.append(", ");
		}
		if(queries_and.size() > 0) {
			// Trims the trailing ", " after the last AND condition. With conditions a|1 and b|2
			// the text reads "a|1, b|2".
			sb.replace(sb.length() -2, sb.length(), ""); // delete ", "
		}
		// The OR conditions and then the filters each stand in braces of their own, so the text
		// tells AND from OR.
		sb.append("}|{");
		for(QueryEntity e : queries_or) {
			sb.append(e.toString());
			sb.append(", ");
		}
		if(queries_or.size()>0) {
			sb.replace(sb.length() -2, sb.length(), ""); // delete ", "
		}
		sb.append("}|{");
		// Filters are appended back to back, with no separator.
		if(filter.size() > 0) {
			for(FilterEntity f : filter) {
				sb.append(f.toString());
			}
		} 
		sb.append("}");
		return sb.toString();
		
	}
}
