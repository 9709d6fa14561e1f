/*
 * Drives the SWT window started by briantest.main against the shared model. Each test first puts
 * data into the model. runWindow then queues the test's steps on the display, so they run once the
 * window's event loop starts, and closes the window afterwards so that main returns. Data binding
 * warnings are collected and must stay empty. The tests also read the saved file back, so they
 * rely on the window saving the model.
 */
package net.obvaza.mgmt.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXB;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;

import org.eclipse.core.databinding.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class BriantestTest {

	private final AbstractModel model = AbstractModel.getInstance();

	/**
	 * Looks only at the shell's direct children, not inside nested composites.
	 */
	private static <T extends Control> List<T> find(Shell shell, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : shell.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
		}
		return found;
	}

	/**
	 * Starts the window as its main does, runs the steps in its event loop and closes it; the
	 * data bindings detach from the model with no warning.
	 */
	private static void runWindow(Runnable steps) {
		List<String> warnings = new ArrayList<>();
		// Policy.setLog replaces the data binding log for the whole process; warnings raised while
		// the bindings detach on close land here.
		Policy.setLog(status -> warnings.add(status.getMessage()));
		Display display = Display.getDefault();
		// Queued before main runs, the steps wait until main's event loop dispatches them, after
		// the shell exists. Closing shell 0 in finally ends that loop even when a step throws.
		display.asyncExec(() -> {
			try {
				steps.run();
			} finally {
				display.getShells()[0].close();
			}
		});
		briantest.main(new String[0]);
		assertEquals(new ArrayList<String>(), warnings);
	}

	private static Customer customer(String id, String name) {
		Customer c = new Customer(id);
		c.setName(name);
		return c;
	}

	private static Project project(String id, String name, Customer c) {
		Project p = new Project(id);
		p.setName(name);
		p.setCustomer(c);
		return p;
	}

	@Test
	public void choosingAClientFillsTheProjectCombo() {
		Customer contoso = customer("10", "Contoso");
		Customer fabrikam = customer("11", "Fabrikam");
		model.setCustomers(Arrays.asList(contoso, fabrikam));
		model.setProjects(Arrays.asList(project("100", "Contoso po4711", contoso), project("101", "Fabrikam PO-815", fabrikam),
				project("102", "Contoso PO-999", contoso), project("105", "Internal", null)));
		List<List<String>> seen = new ArrayList<>();
		runWindow(() -> {
			Shell shell = Display.getDefault().getShells()[0];
			Combo clients = find(shell, Combo.class).get(0);
			Combo projects = find(shell, Combo.class).get(1);
			seen.add(Arrays.asList(clients.getItems()));
			// Here the client combo has no "none" entry, so index 0 is the first customer.
			clients.select(0);
			// SWT's select() sends no Selection event, so the event is sent by hand to run the
			// window's listener.
			clients.notifyListeners(SWT.Selection, new Event());
			seen.add(Arrays.asList(projects.getItems()));
		});
		// Only the first customer's two projects remain; the project without a customer is left
		// out too.
		assertEquals(Arrays.asList(Arrays.asList("Contoso", "Fabrikam"), Arrays.asList("Contoso po4711", "Contoso PO-999")), seen);
		assertEquals("Contoso", model.getSelectedCustomer().getName());
		// The second saved customer shows that the window saved the list loaded before it opened.
		assertEquals("Fabrikam", JAXB.unmarshal(AbstractModel.getFile(), AbstractModel.class).getCustomers().get(1).getName());
	}

	@Test
	public void settingsSaveKeepsAnUntouchedPassword() {
		Authentication auth = new Authentication("Obvaza", "jdoe", "KEY1", "default");
		auth.setPassword("secret".getBytes());
		model.setAuthentication(auth);
		runWindow(() -> {
			Display display = Display.getDefault();
			Shell shell = display.getShells()[0];
			// Queued before the menu item fires, so these steps run while the settings dialog it
			// opens is dispatching events.
			display.asyncExec(() -> {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getParent() == shell).findFirst().get();
				// The second text field holds the user name; the password field is left untouched.
				find(dialog, Text.class).get(1).setText("asmith");
				Button save = find(dialog, Button.class).stream().filter(b -> "Save".equals(b.getText())).findFirst().get();
				save.notifyListeners(SWT.Selection, new Event());
			});
			shell.getMenuBar().getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		});
		assertEquals("asmith", model.getAuthentication().getUsername());
		// A password whose field was not edited must survive the save, both in memory and in the
		// file.
		assertArrayEquals("secret".getBytes(), model.getAuthentication().getPassword());
		Authentication saved = JAXB.unmarshal(AbstractModel.getFile(), AbstractModel.class).getAuthentication();
		assertEquals("asmith", saved.getUsername());
		assertArrayEquals("secret".getBytes(), saved.getPassword());
	}
}
