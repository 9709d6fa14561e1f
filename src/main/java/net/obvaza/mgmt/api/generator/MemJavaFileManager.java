/*
 * Keeps compiler output in memory. Each class file the compiler writes is collected in a byte
 * buffer and handed to the MemClassLoader when its stream is closed. getClassLoader returns that
 * same loader, so freshly compiled classes load without touching disk. All other calls go to the
 * compiler's standard file manager.
 */
package net.obvaza.mgmt.api.generator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.DiagnosticListener;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * Hands the compiler in-memory class files, whose byte code goes to a MemClassLoader
 */
public class MemJavaFileManager extends ForwardingJavaFileManager<JavaFileManager> {
	private final MemClassLoader classLoader;

	public MemJavaFileManager(DiagnosticListener<JavaFileObject> diagnostics, JavaCompiler compiler, MemClassLoader classLoader) {
		super(compiler.getStandardFileManager(diagnostics, null, null));
		this.classLoader = classLoader;
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, final String className, JavaFileObject.Kind kind, FileObject sibling) {
		// The mem URI only has to name the class; location and sibling are ignored.
		return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
			@Override
			public OutputStream openOutputStream() {
				return new ByteArrayOutputStream() {
					@Override
					public void close() {
						// The bytes reach the loader only on close, so a class cannot be loaded
						// before the compiler closes its stream.
						classLoader.addClass(className, toByteArray());
					}
				};
			}
		};
	}

	@Override
	public ClassLoader getClassLoader(Location location) {
		return classLoader;
	}
}
