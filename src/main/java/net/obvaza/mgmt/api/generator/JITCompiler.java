/*
 * Reads the entity list from openair_entity_configuration.xml and, for each configured class name,
 * writes a Java source string, compiles it in memory with the system Java compiler, and loads and
 * instantiates the result. getClassnames supplies the names, getTemplate builds each source, and
 * generateClass compiles it, prints every diagnostic and then loads the class. The compiled class
 * can only be found because the template's package line matches pkg and Class.forName is given the
 * same MemClassLoader that the file manager was built with. main and load run the whole pass; no
 * state is shared between classes.
 */
package net.obvaza.mgmt.api.generator;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import org.apache.commons.configuration2.HierarchicalConfiguration;
import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.tree.ImmutableNode;
import org.apache.commons.configuration2.tree.xpath.XPathExpressionEngine;

/**
 * This class reads the entity configuration and generates all entity
 * classes in memory.
 * 
 *
 */
public class JITCompiler {
	
	/*
	 * Package name for the entities
	 */
	private static final String pkg = "net.obvaza.mgmt.api.xml";
	

	/**
	 * Collects the class attribute of each entity element. If the file cannot be read, the stack
	 * trace is printed and the set is returned as gathered so far, which is empty when configs.xml
	 * itself fails.
	 */
	private static Set<String> getClassnames() {
		Set<String> classnames = new HashSet<>();
		Configurations configs = new Configurations();
        try {
            XMLConfiguration config
                = configs.xml("openair_entity_configuration.xml");
            // access configuration properties
            config.setExpressionEngine(new XPathExpressionEngine());
            // With the XPath engine set just above, "entity" selects the entity elements directly
            // under the root.
            List<HierarchicalConfiguration<ImmutableNode>> entities = config.configurationsAt("entity");
            for(HierarchicalConfiguration attr: entities) {
                // A HashSet drops repeated names, so a class listed twice is generated only once.
                classnames.add(attr.getString("@class", null));
            }
            return classnames;
        }
        catch(ConfigurationException cex) {
           // Something went wrong
        	cex.printStackTrace();
        }
        return classnames;
	}
	
	/**
	 * Create the Java file and load it
	 * @param classname
	 */
	public static void generateClass(String classname) {
	    // Wrap the template Java source code in an object
	    String src = getTemplate(classname);

	       StringJavaFileObject javaFile = new StringJavaFileObject(classname, src);

	        // The system compiler is only present when running on a JDK.
	        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
	        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
	        // Each generated class gets its own loader and file manager, so the classes do not
	        // share a loader.
	        MemClassLoader classLoader = new MemClassLoader();
	        JavaFileManager fileManager = new MemJavaFileManager( diagnostics, compiler, classLoader);

	        Iterable<? extends JavaFileObject> units = Arrays.asList(javaFile);
	        // A null writer sends any extra compiler output to System.err; no options and no
	        // annotation-processing classes are passed.
	        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, null, null, units);

	        // The result is true only when the unit compiles without errors; the diagnostics below
	        // are printed either way, including warnings.
	        boolean success = task.call();
	        System.out.println(success);

	        for (Diagnostic<?> diagnostic : diagnostics.getDiagnostics()) {
	            System.out.printf("Kind: %s%n", diagnostic.getKind());
	            System.out.printf("Quelle: %s%n", diagnostic.getSource());
	            System.out.printf("Code und Nachricht: %s: %s%n", diagnostic.getCode(), diagnostic.getMessage(null));
	            System.out.printf("Zeile: %s%n", diagnostic.getLineNumber());
	            System.out.printf("Position/Spalte: %s/%s%n", diagnostic.getPosition(), diagnostic.getColumnNumber());
	            System.out.printf("Startpostion/Endposition: %s/%s%n", diagnostic.getStartPosition(), diagnostic.getEndPosition());
	            System.out.println();
	        }
	        try {
				fileManager.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

	        try {
				// Passing true initializes the class, which runs its static block and prints
				// "Generated <name>". newInstance then runs the no-arg constructor, so
				// AbstractEntity reads that class's attributes from the configuration; the
				// instance itself is not kept.
				Class.forName(pkg + "." + classname, true, classLoader).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}

	}
	
	/**
	 * The arguments are never read, which is why load can pass null.
	 */
	public static void main(String[] args) {
		Set<String> classnames = JITCompiler.getClassnames();
		
		for(String s: classnames) {
			generateClass(s);
		}
	}

	/**
	 * Create the classes dependent on the actual configuration 
	 */
	public static void load() {
		main(null);
	}
	
	/**
	 * Create the Java Source Code of the given class name 
	 * 
	 * @param classname
	 * @return
	 */
	private static String getTemplate(String classname) {
	    // The generated package line is pkg, where Class.forName looks for the compiled class.
	    StringBuffer result = new StringBuffer();
	    // For classname Foo this yields net.obvaza.mgmt.api.xml.Foo, extending AbstractEntity,
	    // with constructors Foo(String id) and Foo().
	    result.append("package " + pkg + ";\n");
	    result.append("import javax.xml.bind.annotation.XmlRootElement;\n");
	    result.append("import net.obvaza.mgmt.api.xml.*;\n");
	    result.append("@XmlRootElement\n");
	    
	    // make the calls and build the output into the 'result' variable
	    result.append("public class " + classname + " extends net.obvaza.mgmt.api.xml.AbstractEntity {"
	    		+ " public " + classname + "(String id) { super(id); } public " + classname + "() {}");
	    result.append(" static {System.out.println(\"Generated " + classname + "\");}");
	    // The empty default keeps getName from returning null until setName is given null.
	    result.append("private String name =\"\";\n");
	    result.append(" public String getName() { return this.name; }");
	    result.append(" public void setName(String name) { this.name = name;} ");
	    // Every generated class reports EntityType.ANY, since no specific type exists for it.
	    result.append(" public net.obvaza.mgmt.api.xml.EntityType getType() { return net.obvaza.mgmt.api.xml.EntityType.ANY; }");
	    result.append("}");
	    return result.toString();
	}

}
