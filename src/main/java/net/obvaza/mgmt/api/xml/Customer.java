/*
 * A customer with a name next to the id passed to the superclass; getType reports it as CUSTOMER.
 */
package net.obvaza.mgmt.api.xml;

/**
 * An OpenAir customer
 */
public class Customer extends AbstractEntity {
	private static final long serialVersionUID = -1825329427153478151L;
	private String name;

	public Customer() {
	}

	public Customer(String id) {
		super(id);
	}

	@Override
	public EntityType getType() {
		return EntityType.CUSTOMER;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
