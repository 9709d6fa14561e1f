package net.obvaza.mgmt.api;

/**
 * Filters decide what to return
 *
 * @param <T>
 *            the object that this filter works upon
 */
public interface FilterInterface<T> {
	/**
	 * Perform the filtering on objects
	 * 
	 * @param obj
	 * @return the filtered object
	 */
	public T filter(T obj);
}
