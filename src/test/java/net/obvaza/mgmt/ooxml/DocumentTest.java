/*
 * Tests Document on the CE_Template.docx Word template. Each test copies the template to a fresh
 * temp file and lets Document change that file in place. It then reads word/document.xml back out
 * of the zip and matches it as text. rows() turns each table row into its run texts, so a whole
 * table can be compared at once.
 */
package net.obvaza.mgmt.ooxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Timesheet;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.api.xml.User;

import org.junit.Test;

public class DocumentTest {
	/**
	 * TR takes one row, from <w:tr followed by a space or > (so <w:trPr> does not start a row) to
	 * the nearest </w:tr>. Without DOTALL it finds only rows that have no line break inside. T
	 * captures the text of one run, with or without attributes.
	 */
	private static final Pattern TR = Pattern.compile("<w:tr[ >].*?</w:tr>"), T = Pattern.compile("<w:t(?: [^>]*)?>([^<]*)</w:t>");

	private static File copyTemplate() throws Exception {
		// REPLACE_EXISTING is needed below because createTempFile has already made the empty file.
		// Copying keeps the classpath template itself unchanged.
		Path p = Files.createTempFile("TS_", ".docx");
		try (InputStream is = DocumentTest.class.getClassLoader().getResourceAsStream("CE_Template.docx")) {
			Files.copy(is, p, StandardCopyOption.REPLACE_EXISTING);
		}
		return p.toFile();
	}

	private static String documentXml(File docx) throws Exception {
		try (ZipFile zip = new ZipFile(docx)) {
			return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Gives one list per row in document order, holding each w:t text in order. A cell whose text
	 * is split over several runs therefore gives several entries.
	 */
	private static List<List<String>> rows(String xml) {
		List<List<String>> rows = new ArrayList<>();
		Matcher tr = TR.matcher(xml);
		while (tr.find()) {
			List<String> texts = new ArrayList<>();
			Matcher t = T.matcher(tr.group());
			while (t.find()) texts.add(t.group(1));
			rows.add(texts);
		}
		return rows;
	}

	/** "Mo., 02.03.2026" with the JDK's CLDR data. */
	private static String date(int day) {
		// GregorianCalendar months count from 0, so 2 is March. The expected cells match only if
		// the document writes dates in this pattern and locale.
		return new SimpleDateFormat("E, dd.MM.yyyy", Locale.GERMAN).format(new GregorianCalendar(2026, 2, day).getTime());
	}

	/**
	 * Sets only user, customer, date and notes. Each entry gets its own User with the same login,
	 * and only the display name differs.
	 */
	private static TimesheetEntry entry(Customer c, String user, int day, String notes) {
		User u = new User("nick", "nick@contoso.com");
		u.setName(user);
		TimesheetEntry e = new TimesheetEntry();
		e.setUser(u);
		e.setCustomer(c);
		e.setDate(new GregorianCalendar(2026, 2, day));
		e.setNotes(notes);
		return e;
	}

	@Test
	public void generateFillsTemplateWithEntries() throws Exception {
		Customer customer = new Customer("7");
		customer.setName("Contoso");
		Project project = new Project("11");
		project.setName("Contoso po4711");
		project.setCustomer(customer);
		User creator = new User("jdoe", "jdoe@obvaza.net");
		creator.setName("Jane Doe");
		Timesheet sheet = new Timesheet();
		sheet.addEntry(entry(customer, "Max Muster", 2, "Installation"));
		sheet.addEntry(entry(customer, "Erika Mustermann", 3, "Training"));
		sheet.addEntry(entry(customer, "Max Muster", 4, "Review"));

		File docx = copyTemplate();
		Document doc = new Document(docx);
		List<MappingInfo> map = TagMapUtil.getValue(sheet);
		map.addAll(TagMapUtil.getValue(project));
		map.addAll(TagMapUtil.getValue(customer));
		map.addAll(TagMapUtil.getValue(creator));
		doc.replaceWithMap(map);
		String xml = documentXml(docx);
		assertTrue(xml.contains(">Contoso</w:t>"));
		// This is expected from the project name Contoso po4711: the text after the customer name,
		// in upper case.
		assertTrue(xml.contains(">PO4711</w:t>"));
		assertTrue(xml.contains(">Jane Doe</w:t>"));
		// Expects the header row, then one row per entry in the order added: formatted date, user
		// name, customer name and notes.
		assertEquals(Arrays.asList(
				Arrays.asList("Date", "Consultant", "Customer", "Notes"),
				Arrays.asList(date(2), "Max Muster", "Contoso", "Installation"),
				Arrays.asList(date(3), "Erika Mustermann", "Contoso", "Training"),
				Arrays.asList(date(4), "Max Muster", "Contoso", "Review")), rows(xml));
		assertFalse(xml.contains("[Date]"));
	}

	@Test
	public void replaceWithMultiTagRepeatsInnerRow() throws Exception {
		File docx = copyTemplate();
		// Three values give three copies of the entry row below the header, 4 rows in all. The
		// copies keep their bracketed placeholders.
		new Document(docx).replaceWithMultiTag("word/document.xml", Map.of("TAG_TS_ENTRY", Arrays.asList("a", "b", "c")));
		List<List<String>> rows = rows(documentXml(docx));
		assertEquals(4, rows.size());
		for (List<String> row : rows.subList(1, 4))
			assertEquals(Arrays.asList("[Date]", "[Consultant]", "[Customer]", "[Notes]"), row);
	}

	/** The document's temp files and folders, and the files it holds open under them. */
	private static Set<String> leftovers() throws Exception {
		// Needs Linux, where /proc/self/fd lists this process's open descriptors; elsewhere
		// listFiles gives null. Collects temp names starting with ~bru and open files that resolve
		// to such paths.
		Set<String> found = new TreeSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list((d, n) -> n.startsWith("~bru"))));
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().contains("~bru")) found.add(fd.getCanonicalPath());
		}
		return found;
	}

	@Test
	public void getOMDocumentSetsPoNumberTag() throws Exception {
		File docx = copyTemplate();
		Set<String> before = leftovers();
		new Document(docx).getOMDocument();
		// Equal sets mean getOMDocument neither left new ~bru files or folders in the temp
		// directory nor kept one open.
		assertEquals(before, leftovers());
		String xml = documentXml(docx);
		assertTrue(xml.contains(">Neuer Content</w:t>"));
		assertFalse(xml.contains("[PO reference]"));
		assertTrue(xml.contains(">[Customer name]</w:t>"));
	}
}
