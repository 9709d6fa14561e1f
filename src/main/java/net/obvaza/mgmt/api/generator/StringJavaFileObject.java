/*
 * Holds Java source text as compiler input, under a URI built from the class name with dots turned
 * into slashes and a .java ending.
 */
package net.obvaza.mgmt.api.generator;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source held in a string
 */
public class StringJavaFileObject extends SimpleJavaFileObject {
	private final String code;

	public StringJavaFileObject(String name, String code) {
		super(URI.create("string:///" + name.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
		this.code = code;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return code;
	}
}
