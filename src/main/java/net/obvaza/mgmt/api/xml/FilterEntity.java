package net.obvaza.mgmt.api.xml;

/**
 * Subclasses supply the three parts of one API filter: name, field extension and body.
 */
public abstract class FilterEntity { 
	/**
	 * Based on the implemented filter type, this method will return the filter specification extension 
	 * appended to the name part of the filter name. This is the additional part under the &lt;field> tag.
	 * 
	 * @return the name part of the filter name extension. In specific it will return the "field" part.
	 */
	public abstract String getFilterExtension();
	
	/**
	 * Get the filter spec body. This is the part between &lt;filter&gt; and &lt;fetch&gt;
	 * @return
	 */
	public abstract String getFilterBody();
	
	/**
	 * Get the filtername as it is defined in the API.<br/>
	 * E.g. for type for type=String the filtername is 'like'<br/> 
	 * This must not get confused with the in-memory filtername, since this only refers
	 * to the in-API-filtername
	 * @return
	 */
	public abstract String getFilterName();

}
