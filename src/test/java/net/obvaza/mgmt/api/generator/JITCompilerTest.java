/*
 * Runs JITCompiler.main with System.out captured and checks the printed log: Contact must be
 * generated, Project must not, and the word "false" must not appear. Restoring System.out in
 * finally keeps a failing main from silencing later output.
 */
package net.obvaza.mgmt.api.generator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JITCompilerTest {

	@Test
	public void generatesOnlyTheConfiguredClassesWithoutSource() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			JITCompiler.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("Generated Contact"));
		assertFalse(out.toString(), out.toString().contains("Generated Project"));
		assertFalse(out.toString(), out.toString().contains("false"));
	}
}
