/*
 * Copies only the id and name of a customer into a subclass whose toString returns the name, so
 * components that call toString show that name.
 */
package net.obvaza.mgmt.gui;

import javax.xml.bind.annotation.XmlTransient;

import net.obvaza.mgmt.api.xml.Customer;

@XmlTransient
public class CustomerDelegator extends Customer {
    @Override
    public String toString() {
        return getName();
    }

    public CustomerDelegator(Customer customer) {
        setId(customer.getId());
        setName(customer.getName());
    }
}
