/*
 * Holds login credentials as an entity that JAXB maps through its getters and setters, with the
 * password bytes converted by EncryptedStringXmlAdapter. Equality adds password content to the id
 * check from AbstractEntity.
 */
package net.obvaza.mgmt.api.xml;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import net.obvaza.mgmt.EncryptedStringXmlAdapter;

/**
 * User credentials
 * 
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Authentication extends AbstractEntity {
	
	private String company = "";
	private String username = "";
	private byte[] password = new byte[0];

	private String namespace = "";
	private String apikey = "";
	
	public Authentication() {
		// The no-arg constructor fixes the id to "AUTH".
		super("AUTH");
	}
	
	/**
	 * This constructor implicitly runs the no-arg AbstractEntity constructor, so the id stays null
	 * and the password stays an empty array.
	 */
	public Authentication(String company, String user, String apikey, String namespace) {
		this.company = company;
		this.username = user;
		
		this.namespace = namespace;
		this.apikey = apikey;
	}
	
	@Override
	public EntityType getType() {
		return EntityType.AUTHENTITCATION;
	}

	/**
	 * The company name this account is related to
	 * @return
	 */
	public String getCompany() {
		return company;
	}
	
	public String getUsername() {
		return username;
	}
	
	/**
	 * The adapter sits on the getter because the access type is PROPERTY.
	 */
	@XmlJavaTypeAdapter(EncryptedStringXmlAdapter.class)
	public byte[] getPassword() {
		return password;
	}
	
	public void setPassword(byte[] p) {
		this.password = p;
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public String getApikey() {
		return apikey;
	}

	public void setCompany(String company) {
		String oldCompany = this.company;
		this.company = company;
		// Only setCompany notifies listeners; PropertyChangeSupport sends no event when the old
		// and new values are equal and non-null.
		getPropertyChangeSupport().firePropertyChange("company", oldCompany, company);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	
	@Override
	public boolean equals(Object obj) {
		// call the superclass equals
		if (!super.equals(obj))
            return false;
		
		Authentication other = (Authentication) obj;
    	// Arrays.equals compares the bytes themselves. Company, username, namespace and apikey
    	// play no part in equality.
    	if (!Arrays.equals(this.getPassword(), other.getPassword()))
            return false;

		return true;
	}


}
