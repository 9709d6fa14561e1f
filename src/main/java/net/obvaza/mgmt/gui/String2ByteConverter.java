/*
 * Encodes a String into bytes with the platform default charset for data binding; a non-String
 * input fails the cast.
 */
package net.obvaza.mgmt.gui;

import org.eclipse.core.databinding.conversion.IConverter;

public class String2ByteConverter implements IConverter {

	@Override
	public byte[] convert(Object fromObject) {
		return ((String) fromObject).getBytes();
	}

	@Override
	public Object getFromType() {
		return String.class;
	}

	@Override
	public Object getToType() {
		return byte[].class;
	}

}
