package net.obvaza.mgmt.api.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads classes from byte code held in memory. Classes that its parent knows come from the
 * parent, so only classes without a compiled version of their own are taken from memory.
 */
public class MemClassLoader extends ClassLoader {
	private final Map<String, byte[]> classes = new HashMap<>();

	public MemClassLoader() {
		// With the parent set, lookups go to the parent first, so findClass runs only for names
		// the parent cannot load.
		super(MemClassLoader.class.getClassLoader());
	}

	public void addClass(String name, byte[] bytecode) {
		// A later add under the same name replaces the bytes, but a class that is already defined
		// stays as it was.
		classes.put(name, bytecode);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] bytecode = classes.get(name);
		if (bytecode == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, bytecode, 0, bytecode.length);
	}
}
