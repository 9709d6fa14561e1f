/*
 * Round-trips the shared model through its save file. It sets the authentication, the template
 * path and one customer, then saves. It checks that the password appears nowhere in the file and
 * reads the file back to compare each value. It writes the real file in the user's home folder.
 */
package net.obvaza.mgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.bind.JAXB;

import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;

import org.junit.Test;

public class ModelTest {

	@Test
	public void savesAndReadsBackTheSettingsWithTheEncryptedPassword() throws Exception {
		AbstractModel model = AbstractModel.getInstance();
		// getInstance must hand out the factory's cached model, not a new one.
		assertSame(model, ModelFactory.getInstance().getModelInstance());
		Authentication auth = new Authentication("Obvaza", "jdoe", "KEY1", "default");
		auth.setPassword("pa&ss<word>".getBytes());
		model.setAuthentication(auth);
		model.setTemplateFile("/tmp/template.docx");
		Customer customer = new Customer("10");
		customer.setName("Contoso");
		model.setCustomers(Arrays.asList(customer));
		model.save();

		String saved = new String(Files.readAllBytes(AbstractModel.getFile().toPath()));
		// The password holds XML special characters, so both its raw and its escaped form must be
		// absent from the file.
		assertFalse(saved, saved.contains("pa&amp;ss"));
		assertFalse(saved, saved.contains("pa&ss"));

		// Unmarshalling gives a fresh object, where getInstance would return the model already in
		// memory.
		AbstractModel read = JAXB.unmarshal(AbstractModel.getFile(), AbstractModel.class);
		assertArrayEquals("pa&ss<word>".getBytes(), read.getAuthentication().getPassword());
		assertEquals("jdoe", read.getAuthentication().getUsername());
		assertEquals("KEY1", read.getAuthentication().getApikey());
		assertEquals("/tmp/template.docx", read.getTemplateFile());
		assertEquals("Contoso", read.getCustomers().get(0).getName());
		// entities are equal by id, in hashed collections too
		assertTrue(new HashSet<>(read.getCustomers()).contains(customer));
	}
}
