package net.obvaza.mgmt.api.xml;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A specific Costcenter (aka cost code)
 * 
 *
 */
public class Costcenter extends AbstractEntity {
	@XmlTransient
	private static final long serialVersionUID = -638072376037770005L;
	private String name = null;
	private boolean isActive = true;
	private String cc_number = null; // the 00x number of the cost center, e.g.
										// 004
	


	public Costcenter() {

	}

	public Costcenter(String id) {
		super(id);

	}

	public EntityType getType() {
		return EntityType.COSTCENTER;
	}
	
	public String getName() {
		return name;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Get the 00x number of this cost center. If not set, then the number is taken from the name
	 * as the leading run of digits
	 * @return
	 */
	public String getCc_number() {
		// The number is worked out lazily from the name and cached once. Example: "004 Sales"
		// gives "004"; a name beginning with a non-digit gives "".
		if(cc_number==null && name!=null) {
			String[] arr = name.split("[^0-9]");
			if(arr.length>0) {
				setCc_number(arr[0]);
			}
		}
		
		return cc_number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setCc_number(String cc_number) {
		this.cc_number = cc_number;
	}
	
}
