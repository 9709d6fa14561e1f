package net.obvaza.mgmt.openair;

import org.apache.commons.jcs.access.CacheAccess;

/**
 * Root for all <code>ConnectionManager</code> implementations. Passes the 
 * <code>CacheAccess</code> instance to the implementing class.
 * 
 */
public abstract class AbstractConnection implements ConnectionManager 
{

	/**
	 * Shared cache handed to every implementation. It is fixed at construction and never replaced.
	 */
	private final CacheAccess cache;
	
	public AbstractConnection(CacheAccess cache)
	{
		this.cache = cache;
	}
	
	public CacheAccess getCache() {
		return cache;
	}
}
