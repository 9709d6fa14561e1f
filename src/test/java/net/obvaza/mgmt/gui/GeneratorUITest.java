package net.obvaza.mgmt.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.bind.JAXB;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.openair.OpenAirRestConnection;

import org.apache.commons.jcs.JCS;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class GeneratorUITest {

	private static HttpServer server;
	/**
	 * A copy under target, so tests can edit the served data without touching the stub.
	 */
	private static final File data = new File("target/openair-data.xml");
	private static Container window;
	private final AbstractModel model = AbstractModel.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		Files.copy(new File("stubs/openair/openair-data.xml").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system pick a free port; the real port is read back from the server
		// address.
		server = openair.OpenAirStandIn.start(0, data);
		System.setProperty(OpenAirRestConnection.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/api.pl");
		// In JCS a key ending in the ':' delimiter removes every key that starts with it, so no
		// cached answers from earlier runs are reused.
		JCS.getInstance("FileCache").remove("BRU:");
		GeneratorUI.main(null);
		// The callable returns null until the frame is showing, which keeps waitFor polling.
		window = waitFor(() -> GeneratorUI.getInstance().getFrmGeneratorUi().isShowing() ? GeneratorUI.getInstance().getFrmGeneratorUi() : null);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void connect() throws Exception {
		// Resets the login before each test, since some tests change it.
		login("jdoe", "secret");
		click(window, "Connect");
	}

	private void login(String user, String password) {
		Authentication auth = new Authentication("Obvaza", user, "KEY1", "default");
		auth.setPassword(password.getBytes());
		model.setAuthentication(auth);
	}

	static <T> T waitFor(Callable<T> condition) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, then fails. Boolean.FALSE also
		// counts as not yet, so conditions may return booleans.
		for (int i = 0; i < 100; i++) {
			T result = onEdt(condition);
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		List<T> result = new ArrayList<>();
		// invokeAndWait blocks until the call has run on the event thread. The list carries the
		// result out of the lambda, and checked exceptions are wrapped so they can leave the
		// Runnable.
		EventQueue.invokeAndWait(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get(0);
	}

	static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Searches nested containers depth first, so the combo, table and button indexes the
			// tests use follow this order.
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static void click(Container container, String text) throws Exception {
		onEdt(() -> {
			// The first button with the text is clicked; get throws when there is none.
			find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
			return null;
		});
	}

	private String status() throws Exception {
		return onEdt(() -> GeneratorUI.getInstance().getStatusLine().getText());
	}

	private List<String> items(int combo) throws Exception {
		return onEdt(() -> {
			JComboBox<?> box = find(window, JComboBox.class).get(combo);
			List<String> items = new ArrayList<>();
			for (int i = 0; i < box.getItemCount(); i++) {
				// Labels are trimmed, so padding around the item text does not affect comparisons.
				items.add(box.getItemAt(i).toString().trim());
			}
			return items;
		});
	}

	private void select(int combo, int index) throws Exception {
		onEdt(() -> {
			find(window, JComboBox.class).get(combo).setSelectedIndex(index);
			return null;
		});
	}

	private List<String> notesInTable() throws Exception {
		return onEdt(() -> {
			JTable table = find(window, JTable.class).get(0);
			List<String> notes = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++) {
				// Column 5 holds the entry's notes.
				notes.add((String) table.getValueAt(row, 5));
			}
			return notes;
		});
	}

	private static <T extends Window> T showing(Class<T> type) throws Exception {
		// Returns the first showing window of the class, polling until one appears.
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).findFirst().orElse(null));
	}

	@Test
	public void loginShowsAndReplacesTheAuthentication() throws Exception {
		onEdt(() -> {
			// The first item of the first menu opens the login dialog.
			GeneratorUI.getInstance().getFrmGeneratorUi().getJMenuBar().getMenu(0).getItem(0).doClick();
			return null;
		});
		LoginDetails dialog = showing(LoginDetails.class);
		List<JTextField> fields = onEdt(() -> find(dialog, JTextField.class));
		// The dialog shows the current authentication in its fields, the password in clear as the
		// third.
		assertEquals(Arrays.asList("Obvaza", "jdoe", "secret", "KEY1", "default"), onEdt(() -> {
			List<String> texts = new ArrayList<>();
			fields.forEach(f -> texts.add(f.getText()));
			return texts;
		}));
		onEdt(() -> {
			fields.get(1).setText("asmith");
			fields.get(2).setText("s3cret");
			return null;
		});
		// OK must copy the edited user name and password into the model's authentication.
		click(dialog, "OK");
		assertEquals("asmith", model.getAuthentication().getUsername());
		assertArrayEquals("s3cret".getBytes(), model.getAuthentication().getPassword());
	}

	@Test
	public void connectLoadsTheUserAndFillsTheLists() throws Exception {
		// Connect looks up the current user by login and shows the user's email in the status
		// line.
		assertEquals("Connected john.doe@obvaza.net", status());
		assertEquals("jdoe", model.getCurrentUser().getNickname());
		assertEquals(Arrays.asList("---", "Contoso", "Fabrikam"), items(0));
		assertEquals(Arrays.asList("---", "Contoso po4711", "Fabrikam PO-815", "Contoso PO-999"), items(1));
		assertEquals(Arrays.asList("Kick-off workshop", "Travel to Contoso", "Design review", "Follow-up"), notesInTable());
	}

	@Test
	public void afterDeletingTheCacheAWrongPasswordFailsToConnect() throws Exception {
		click(window, "Delete Cache");
		assertEquals("Cache deleted.", status());
		login("jdoe", "wrong");
		click(window, "Connect");
		assertEquals("Status: Connection failed.", status());
	}

	@Test
	public void afterDeletingTheCacheConnectShowsTheChangedEntries() throws Exception {
		String original = Files.readString(data.toPath());
		try {
			// Changes the served data behind the cache; only the fresh read after Delete Cache can
			// show the new note.
			Files.writeString(data.toPath(), original.replace("Kick-off workshop", "Kick-off CHANGED"));
			click(window, "Delete Cache");
			click(window, "Connect");
			assertEquals(Arrays.asList("Kick-off CHANGED", "Travel to Contoso", "Design review", "Follow-up"), notesInTable());
		} finally {
			// Restores the data and clears the cache again so later tests read the original notes.
			Files.writeString(data.toPath(), original);
			click(window, "Delete Cache");
		}
	}

	@Test
	public void customerProjectAndDateRangeNarrowTheTable() throws Exception {
		// Index 1 is the first real customer after "---"; both the project combo and the table
		// narrow to it.
		select(0, 1);
		assertEquals(Arrays.asList("---", "Contoso po4711", "Contoso PO-999"), items(1));
		assertEquals(Arrays.asList("Kick-off workshop", "Travel to Contoso", "Follow-up"), notesInTable());
		// Choosing a project narrows the table further, to that project's entries.
		select(1, 1);
		assertEquals(Arrays.asList("Kick-off workshop", "Travel to Contoso"), notesInTable());
		select(1, 0);
		// a date picker hands on the chosen day at the time of day it was opened
		onEdt(() -> {
			// setFromDate drops the 15:30 time and starts at midnight, so entries on the from day
			// stay in range; setToDate keeps the time as given.
			model.setFromDate(new GregorianCalendar(2026, Calendar.MARCH, 3, 15, 30));
			model.setToDate(new GregorianCalendar(2026, Calendar.APRIL, 1, 15, 30));
			return null;
		});
		assertEquals(Arrays.asList("Travel to Contoso", "Follow-up"), notesInTable());
		onEdt(() -> {
			model.setFromDate(null);
			model.setToDate(null);
			return null;
		});
		// With the dates and the customer cleared, all four entries come back.
		select(0, 0);
		assertEquals(4, notesInTable().size());
	}

	@Test
	public void entryWithoutUserOrProjectIsShownAndLeftOutByTheProjectFilter() throws Exception {
		// An entry with a customer and a date but no user and no project.
		TimesheetEntry loose = new TimesheetEntry("499");
		loose.setCustomer(model.getCustomers().get(0));
		loose.setDate(new GregorianCalendar(2026, Calendar.MARCH, 5));
		loose.setNotes("No project");
		List<TimesheetEntry> entries = new ArrayList<>(model.getTimesheetEntries());
		entries.add(loose);
		onEdt(() -> {
			// Set on the event thread, since the model's listeners update Swing components.
			model.setTimesheetEntries(entries);
			return null;
		});
		select(0, 1);
		assertEquals(Arrays.asList("Kick-off workshop", "Travel to Contoso", "Follow-up", "No project"), notesInTable());
		List<Object> row = onEdt(() -> {
			JTable table = find(window, JTable.class).get(0);
			List<Object> values = new ArrayList<>();
			for (int col = 0; col < table.getColumnCount(); col++) {
				values.add(table.getValueAt(3, col));
			}
			return values;
		});
		// The first two columns are null and the third holds the customer's name; column 7 is null
		// as well.
		assertEquals(Arrays.asList(null, null, "Contoso"), row.subList(0, 3));
		assertNull(row.get(7));
		select(1, 1);
		// Choosing a project drops the entry, which has none.
		assertEquals(Arrays.asList("Kick-off workshop", "Travel to Contoso"), notesInTable());
		select(0, 0);
	}

	@Test
	public void customersWithProjectsOnly() throws Exception {
		Customer northwind = new Customer("12");
		northwind.setName("Northwind");
		List<Customer> customers = new ArrayList<>(model.getCustomers());
		customers.add(northwind);
		// a project without a customer counts for none
		List<Project> projects = new ArrayList<>(model.getProjects());
		// A project with only an id has no customer, so it gives no customer a project; the added
		// customer without projects is then hidden by the toggle.
		projects.add(new Project("105"));
		onEdt(() -> {
			model.setCustomers(customers);
			model.setProjects(projects);
			return null;
		});
		assertEquals(Arrays.asList("---", "Contoso", "Fabrikam", "Northwind"), items(0));
		click(window, "Customers with projects only");
		assertEquals(Arrays.asList("---", "Contoso", "Fabrikam"), items(0));
		// A second click turns the filter off again for later tests.
		click(window, "Customers with projects only");
	}

	@Test
	public void rawXmlShowsTheSelectedEntity() throws Exception {
		select(0, 1);
		select(1, 1);
		onEdt(() -> {
			// skip(1) takes the second "Raw XML" button in component order; the assertions show it
			// shows the selected project.
			find(window, AbstractButton.class).stream().filter(b -> "Raw XML".equals(b.getText())).skip(1).findFirst().get().doClick();
			return null;
		});
		RawViewDialog dialog = showing(RawViewDialog.class);
		String xml = onEdt(() -> dialog.getTextArea().getText());
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
		assertTrue(xml, xml.startsWith("<project>"));
		// The project's XML holds its id, its customer's name and a budget written with two
		// decimals.
		assertTrue(xml, xml.contains("<id>100</id>") && xml.contains("<name>Contoso</name>") && xml.contains("<budget>12000.00</budget>"));
		select(0, 0);
	}

	@Test
	public void chosenTemplateIsSavedAndFilledByGenerate() throws Exception {
		File template = new File("target/chosen-template.docx").getAbsoluteFile();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("CE_Template.docx")) {
			Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// invokeLater rather than onEdt, because the file chooser dialog is modal and would block
		// invokeAndWait until it closed.
		EventQueue.invokeLater(() -> find(window, AbstractButton.class).stream().filter(b -> "Choose Template".equals(b.getText())).findFirst().get().doClick());
		// The chooser's dialog is any showing window that contains a JFileChooser.
		Window chooserDialog = waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Container && !find((Container) w, JFileChooser.class).isEmpty()).findFirst().orElse(null));
		onEdt(() -> {
			JFileChooser chooser = find((Container) chooserDialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(template);
			chooser.approveSelection();
			return null;
		});
		// Choosing a template sets the path in the model and also saves it, as the file read back
		// shows.
		waitFor(() -> template.getPath().equals(model.getTemplateFile()));
		assertEquals(template.getPath(), JAXB.unmarshal(AbstractModel.getFile(), AbstractModel.class).getTemplateFile());

		select(0, 1);
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Files last changed more than a second before this moment are ignored, allowing for
		// coarse file times.
		long before = System.currentTimeMillis();
		// the filled copy is handed to Desktop EDIT afterwards, which Java on Linux does not offer
		EventQueue.invokeLater(() -> find(window, AbstractButton.class).stream().filter(b -> "Generate".equals(b.getText())).findFirst().get().doClick());
		// The filled document is written to the temp folder with a TS_ prefix and counts once it
		// is non-empty.
		File generated = waitFor(() -> Arrays.stream(tmp.listFiles((d, n) -> n.startsWith("TS_") && n.endsWith(".docx")))
				.filter(f -> f.lastModified() >= before - 1000 && f.length() > 0).findFirst().orElse(null));
		String xml;
		// A .docx is a zip; word/document.xml holds the text, with each value inside a w:t
		// element.
		try (ZipFile zip = new ZipFile(generated)) {
			xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(xml, xml.contains(">Contoso</w:t>") && xml.contains(">John Doe</w:t>"));
		// The entry of the other customer must be missing, since only the selected customer's
		// entries are filled in.
		assertTrue(xml, xml.contains(">Kick-off workshop</w:t>") && xml.contains(">Follow-up</w:t>") && !xml.contains(">Design review</w:t>"));
		select(0, 0);
	}
}
