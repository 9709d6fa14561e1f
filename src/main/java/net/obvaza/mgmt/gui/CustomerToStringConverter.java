/*
 * Turns a customer into display text by putting xxx: before its name, so a customer named Main
 * becomes xxx:Main; a value that is not a Customer throws ClassCastException.
 */
package net.obvaza.mgmt.gui;

import net.obvaza.mgmt.api.xml.Customer;

import org.eclipse.core.databinding.conversion.IConverter;

public class CustomerToStringConverter implements IConverter {

    public String convert(Object value) {
        return "xxx:" + ((Customer) value).getName();
    }

    public Object getFromType() {
        return Object.class;
    }

    public Object getToType() {
        return String.class;
    }

}
