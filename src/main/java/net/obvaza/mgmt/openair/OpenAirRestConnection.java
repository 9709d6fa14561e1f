package net.obvaza.mgmt.openair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import net.obvaza.mgmt.api.xml.Authentication;
import net.obvaza.mgmt.api.xml.EntityInterface;
import net.obvaza.mgmt.api.xml.FilterEntity;
import net.obvaza.mgmt.api.xml.Query;
import net.obvaza.mgmt.api.xml.QueryEntity;
import net.obvaza.mgmt.api.xml.StringEntity;
import net.obvaza.mgmt.api.xml.User;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.commons.jcs.JCS;
import org.apache.commons.jcs.access.exception.CacheException;
import org.apache.log4j.Logger;

/**
 * Connection to the OpenAir XML API: every query is one POST of a request with the login and
 * one or more Read commands; the answers are parsed by the OAParsingProxy and kept in the
 * "FileCache" region under "BRU:" and the query's text.
 */
public class OpenAirRestConnection extends AbstractOAConnection {

	/**
	 * The system property that holds the address of the XML API; without it the OpenAir service
	 * is used.
	 */
	public static final String URL_PROPERTY = "openair.url";
	/**
	 * Used when URL_PROPERTY is not set. The property is read on every request, so a change
	 * applies to the next query that is not cached.
	 */
	private static final String DEFAULT_URL = "https://www.openair.com/api.pl";
	private static final String CACHE_PREFIX = "BRU:";
	/**
	 * Each Read asks for at most 1000 objects; no further ones are fetched.
	 */
	private static final int LIMIT = 1000;

	private final Logger logger = Logger.getLogger(OpenAirRestConnection.class);
	private final Authentication auth;
	private final ParsingProxy parser = OAParsingProxy.getInstance(this);

	public OpenAirRestConnection(Authentication auth) throws CacheException {
		super(JCS.getInstance("FileCache"));
		this.auth = auth;
	}

	/**
	 * Every query sends its own request, so there is nothing to run beforehand.
	 */
	@Override
	public void execute() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends EntityInterface> getEntitiesByQuery(Query q) {
		// The key is the query's toString, so two queries with the same text share one cache
		// entry.
		String key = CACHE_PREFIX + q;
		List<? extends EntityInterface> result = (List<? extends EntityInterface>) getCache().get(key);
		if (result == null) {
			result = read(q);
			// A failure is not cached, so the next call tries again; the caller gets an empty
			// list.
			if (result == null) {
				return Collections.emptyList();
			}
			// Kept until the cache is cleared, even when the data in OpenAir changes.
			getCache().put(key, result);
		}
		return result;
	}

	/**
	 * The first entity that matches the query, or null
	 */
	public EntityInterface getSingleEntityByQuery(Query q) {
		List<? extends EntityInterface> result = getEntitiesByQuery(q);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The user whose login (nickname) is the given one, or null
	 */
	public User getUserByLogin(String login) {
		Query q = new Query(User.class);
		q.addQuery("nickname", new StringEntity(login), Query.BOOL.AND);
		// Assumes the parser returns User objects for a User query.
		return (User) getSingleEntityByQuery(q);
	}

	/**
	 * Sends the query and parses the answer; null when the request or the login failed.
	 */
	private List<? extends EntityInterface> read(Query q) {
		try {
			// A new connection for every request.
			HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// The request has to be written and the stream closed before the answer is read.
			try (OutputStream out = con.getOutputStream()) {
				out.write(getRequest(q).getBytes(StandardCharsets.UTF_8));
			}
			// An HTTP error status makes getInputStream throw an IOException, which is handled as
			// a failed request.
			try (InputStream in = con.getInputStream()) {
				OMElement response = OMXMLBuilderFactory.createOMBuilder(in).getDocumentElement();
				// Reads the whole tree while the stream is still open; Axiom builds it lazily
				// otherwise.
				response.build();
				OMElement status = response.getFirstChildWithName(new QName("Auth"));
				// Only an Auth element with status "0" counts as a login; a missing element or any
				// other status gives null.
				if (status == null || !"0".equals(status.getAttributeValue(new QName("status")))) {
					logger.error(String.format("OpenAir login of '%s' failed.", auth.getUsername()));
					return null;
				}
				return parser.parse(q.getForType(), response);
			}
		} catch (IOException e) {
			logger.error("OpenAir request failed: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * One Read for the AND conditions (or for all objects when there is no condition) and one
	 * more for each OR condition; every Read carries the query's filters.
	 */
	private String getRequest(Query q) {
		String type = OAUtil.getObjectName(q.getForType());
		List<String> names = new ArrayList<>();
		StringBuilder extension = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (FilterEntity f : q.getFilter()) {
			names.add(f.getFilterName());
			extension.append(f.getFilterExtension());
			body.append(f.getFilterBody());
		}
		// Filters named x and y give ` filter="x,y" ` followed by their extensions; without
		// filters there is no attribute.
		String filter = names.isEmpty() ? "" : " filter=\"" + String.join(",", names) + "\" " + extension;

		// Keeps the order and drops identical Reads, so two equal OR conditions send one Read.
		Set<String> reads = new LinkedHashSet<>();
		if (!q.getAndConditions().isEmpty()) {
			reads.add(getRead(type, "equal to", filter, getSearchObject(type, q, q.getAndConditions()) + body));
		}
		for (QueryEntity condition : q.getOrConditions()) {
			reads.add(getRead(type, "equal to", filter, getSearchObject(type, q, Collections.singletonList(condition)) + body));
		}
		// A query without conditions reads all objects of the type.
		if (reads.isEmpty()) {
			reads.add(getRead(type, "all", filter, body.toString()));
		}

		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// Every value is escaped because it lands in attribute values or text. A null value throws
		// NullPointerException.
		sb.append("<request API_version=\"1.0\" client=\"mgmt\" client_ver=\"1.0\" namespace=\"").append(escape(auth.getNamespace()))
				.append("\" key=\"").append(escape(auth.getApikey())).append("\">\n");
		// The password bytes are turned into text with the platform's default charset.
		sb.append("<Auth><Login><company>").append(escape(auth.getCompany())).append("</company><user>").append(escape(auth.getUsername()))
				.append("</user><password>").append(escape(new String(auth.getPassword()))).append("</password></Login></Auth>\n");
		for (String read : reads) {
			sb.append(read);
		}
		return sb.append("</request>\n").toString();
	}

	private String getRead(String type, String method, String filter, String content) {
		return "<Read type=\"" + type + "\" method=\"" + method + "\" limit=\"" + LIMIT + "\"" + filter + ">" + content + "</Read>\n";
	}

	private String getSearchObject(String type, Query q, List<QueryEntity> conditions) {
		StringBuilder sb = new StringBuilder("<").append(type).append(">");
		for (QueryEntity condition : conditions) {
			sb.append(condition.getFieldXml(q.getForType()));
		}
		return sb.append("</").append(type).append(">").toString();
	}

	private static String escape(String text) {
		// & goes first, so the & of the entities made after it is not escaped again. The
		// apostrophe is left as it is, because every attribute here uses double quotes.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
