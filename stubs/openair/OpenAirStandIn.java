/*
 * Stand-in for the OpenAir XML API, for local runs and tests: a small HTTP server that checks the
 * Auth Login and answers Read requests (methods "all" and "equal to", limit, date and timesheet
 * status filters) from the objects of a local data file (openair-data.xml). It is not the real service.
 *
 * Run: java stubs/openair/OpenAirStandIn.java 8089 stubs/openair/openair-data.xml
 */
package openair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OpenAirStandIn {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("OpenAir stand-in listening on http://localhost:" + server.getAddress().getPort() + "/api.pl");
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = any free port); the data file is re-read for every request. */
	public static HttpServer start(int port, File dataFile) throws Exception {
		builder().parse(dataFile); // fail early on a bad data file
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, dataFile));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, File dataFile) throws java.io.IOException {
		int code = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		try {
			Document request;
			try {
				request = builder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
				if (!"request".equals(request.getDocumentElement().getTagName()))
					throw new IllegalArgumentException("root element is not <request>");
			} catch (Exception e) {
				throw new IllegalArgumentException("malformed request: " + e.getMessage(), e);
			}
			body = answer(request, builder().parse(dataFile));
		} catch (Exception e) {
			code = e instanceof IllegalArgumentException ? 400 : 500;
			type = "text/plain; charset=UTF-8";
			body = (e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		return factory.newDocumentBuilder();
	}

	private static byte[] answer(Document request, Document data) throws Exception {
		Document response = builder().newDocument();
		Element root = (Element) response.appendChild(response.createElement("response"));
		Element auth = (Element) root.appendChild(response.createElement("Auth"));
		Element login = child(child(request.getDocumentElement(), "Auth"), "Login");
		boolean ok = false;
		for (Element known : children(data.getDocumentElement(), "Login"))
			ok |= login != null && text(known, "company").equals(text(login, "company"))
					&& text(known, "user").equals(text(login, "user"))
					&& text(known, "password").equals(text(login, "password"));
		auth.setAttribute("status", ok ? "0" : "1");
		if (ok) {
			for (Element read : children(request.getDocumentElement(), "Read")) {
				Element result = (Element) root.appendChild(response.createElement("Read"));
				result.setAttribute("status", "0");
				for (Element object : read(read, data))
					result.appendChild(response.importNode(object, true));
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(response), new StreamResult(out));
		return out.toByteArray();
	}

	/** The data objects answering one Read element. */
	private static List<Element> read(Element read, Document data) {
		String type = read.getAttribute("type");
		List<Element> objects = children(data.getDocumentElement(), type);
		if ("equal to".equals(read.getAttribute("method"))) {
			Element search = child(read, type);
			if (search == null)
				throw new IllegalArgumentException("Read method \"equal to\" without a <" + type + "> search object");
			List<String[]> leaves = new ArrayList<>();
			leaves(search, "", leaves);
			objects.removeIf(object -> {
				for (String[] leaf : leaves)
					if (!leaf[1].equals(text(object, leaf[0])))
						return true;
				return false;
			});
		}
		List<Element> dates = children(read, "Date");
		String[] fields = read.getAttribute("field").split(",");
		int dateIndex = 0;
		for (String filter : read.getAttribute("filter").split(",")) {
			filter = filter.trim();
			if (filter.equals("newer-than") || filter.equals("older-than")) {
				if (dateIndex >= dates.size() || dateIndex >= fields.length)
					throw new IllegalArgumentException("filter " + filter + " without its <Date> or field");
				long limit = date(dates.get(dateIndex));
				String field = fields[dateIndex++].trim();
				boolean newer = filter.equals("newer-than");
				objects.removeIf(object -> {
					Element date = child(child(object, field), "Date");
					return date == null || (newer ? date(date) <= limit : date(date) >= limit);
				});
			} else if (filter.matches("(open|rejected|submitted|approved)-timesheets")) {
				String status = filter.substring(0, 1).toUpperCase();
				objects.removeIf(object -> !status.equals(status(object, data)));
			}
		}
		if (!read.getAttribute("limit").isBlank()) {
			int limit = Integer.parseInt(read.getAttribute("limit").trim());
			if (objects.size() > limit)
				objects = objects.subList(0, limit);
		}
		return objects;
	}

	/** The object's own status, or that of the Timesheet its timesheetid points to. */
	private static String status(Element object, Document data) {
		String status = text(object, "status");
		String timesheetId = text(object, "timesheetid");
		for (Element timesheet : children(data.getDocumentElement(), "Timesheet"))
			if (status == null && timesheetId != null && timesheetId.equals(text(timesheet, "id")))
				status = text(timesheet, "status");
		return status;
	}

	/** A Date element as a sortable number yyyyMMddhhmmss; missing parts are 0. */
	private static long date(Element date) {
		long value = 0;
		for (String part : new String[] { "year", "month", "day", "hour", "minute", "second" }) {
			String text = text(date, part);
			value = value * (part.equals("year") ? 1 : 100) + (text == null || text.isEmpty() ? 0 : Long.parseLong(text));
		}
		return value;
	}

	/** Collects {path, trimmed text} of the leaf elements below parent, path relative to the search object. */
	private static void leaves(Element parent, String prefix, List<String[]> leaves) {
		for (Element element : children(parent, null)) {
			String path = prefix + element.getTagName();
			if (children(element, null).isEmpty())
				leaves.add(new String[] { path, element.getTextContent().trim() });
			else
				leaves(element, path + "/", leaves);
		}
	}

	/** Trimmed text of the element at the slash separated path below parent, null if there is none. */
	private static String text(Element parent, String path) {
		Element element = parent;
		for (String name : path.split("/"))
			element = child(element, name);
		return element == null ? null : element.getTextContent().trim();
	}

	private static Element child(Element parent, String name) {
		List<Element> found = parent == null ? List.of() : children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Child elements of parent with that name, or all of them for name null. */
	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && (name == null || ((Element) node).getTagName().equals(name)))
				found.add((Element) node);
		return found;
	}
}
