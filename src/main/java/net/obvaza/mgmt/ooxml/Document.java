package net.obvaza.mgmt.ooxml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.obvaza.mgmt.api.xml.EntityInterface;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMCloneOptions;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.xpath.AXIOMXPath;
import org.apache.log4j.Logger;
import org.jaxen.JaxenException;

/**
 * Encapsulates the .docx Office Word document
 *
 */
public class Document {
	/**
	 * The .docx archive itself. Every open/close rewrites entries inside this file in place, so
	 * the constructor demands both read and write access.
	 */
	private final File docx;
	private final Logger logger = Logger.getLogger(Document.class);
	private final String ns = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	
	/**
	 * A list of all SDT tags that are meant to be repeated (may appear multiple times)
	 */
	private final Set<String> multiTags = new HashSet<>();

	/**
	 * 
	 * @param docx the docx Word file to open
	 * @throws IllegalArgumentException if docx cannot be accessed
	 */
	public Document(File docx) {
		if(docx.isFile() && docx.canRead() && docx.canWrite()) {
			this.docx = docx;
		} else {
			throw new IllegalArgumentException("Word docx file is not readable/ writable.");
		}
		
		
		// Tag names whose SDTs may be repeated. Only this constructor fills the set.
		multiTags.add("TAG_TS_ENTRY");

	}
	
	
	/**
	 * Sets the text of all w:t elements inside the SDT tagged 'PO_Number_Tag'
	 * in word/document.xml and writes the changed part back into the docx.
	 * 
	 * @return always null
	 * @throws XMLStreamException 
	 * @throws JaxenException 
	 * @throws net.lingala.zip4j.exception.ZipException 
	 * @throws IOException 
	 * @throws ZipException 
	 */
	public OMDocument getOMDocument() throws ZipException, IOException, net.lingala.zip4j.exception.ZipException, JaxenException, XMLStreamException {
		ZipFile zip = new ZipFile(docx);

		// A new temp directory on every call; the extracted entry lands under it at its path
		// inside the zip.
		Path f = Files.createTempDirectory("~bru");

		zip.extractFile("word/document.xml", f.toFile().getAbsolutePath());
		
		Path p = f.resolve(FileSystems.getDefault().getPath("word/document.xml"));

		// The file is read once into a string only to log it. The OM builder below opens its own
		// second stream.
		BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(p, StandardOpenOption.READ)));
		StringBuffer sb = new StringBuffer();

		String s;
		while ((s=in.readLine()) != null)
			sb.append(s);
		in.close();

		logger.debug(String.format("document.xml content: '%s'", sb.toString()));

		InputStream is = Files.newInputStream(p, StandardOpenOption.READ);
		final OMDocument document = OMXMLBuilderFactory.createOMBuilder(is).getDocument();
		final AXIOMXPath xpath = new AXIOMXPath("//w:t[ancestor::w:sdt/w:sdtPr/w:tag/@w:val='PO_Number_Tag']");

		xpath.addNamespace("w", ns);

		List<OMNode> nodes = xpath.selectNodes(document.getOMDocumentElement());

		for(OMNode node:nodes) {
			if(node.getType() == OMNode.ELEMENT_NODE) {
				logger.debug(String.format("Found xml structure: '%s'", node.toString()));
				((OMElement)node).setText("Neuer Content");
			}
		}


		// close(true) forces the whole tree to be built before the extracted file is deleted.
		// Without it, the lazy builder could still need the deleted file.
		document.close(true);
		is.close();

		deleteExtracted(p, f);

		Path pp = Files.createTempFile("~bru", ".tmp");
		OutputStream out = Files.newOutputStream(pp, StandardOpenOption.WRITE);
		document.serialize(out);
		out.flush();
		out.close();

		// zip4j cannot overwrite an entry, so the old entry is removed and the serialized temp
		// file is added under the same name.
		zip.removeFile("word/document.xml");

		ZipParameters params = new ZipParameters();
		params.setRootFolderInZip("word/");
		params.setSourceExternalStream(true);
		params.setFileNameInZip("word/document.xml");

		InputStream zin = Files.newInputStream(pp, StandardOpenOption.READ);
		zip.addStream(zin, params);
		zin.close();
		Files.delete(pp);

		// The changes are written into the docx as a side effect, and no document is returned.
		return null;
	}
	
	/**
	 * Duplicates the w:sdt tags inside the content (w:sdtContent) of each tagged SDT, so that
	 * they occur as many times as the list for that tag in map has entries.
	 * 
	 * @param xmldocument document
	 * @param map; the list size for each tag gives the number of occurrences
	 * @throws IOException if the part cannot be written back into the docx
	 */
	public synchronized void replaceWithMultiTag(String xmldocument, Map<String, List<String>> map) throws IOException {
		/* Example Structure
		 <w:sdt>
		 <w:sdtContent>
		 <w:tr w:rsidR="006D7612" w:rsidTr="00465475">
		 <w:trPr>
		 <w:trHeight w:val="461"/>
		 </w:trPr>
		 <w:tc>
		 <w:sdt>
		 <w:sdtPr>
		 <w:tag w:val="TAG_TS_ENTRY"/>

		 <w:text/>
		 </w:sdtPr>
		 */
		OMDocument doc = this.openDocument(xmldocument);
		
		//if document could not be read, abort
		if(doc == null) {
			logger.error("Error processing the word document.");
			return;
		}
		
		Set<String> keys = map.keySet();
		for (String key : keys) {
			try {
				// The key is pasted into the XPath literally, so a key containing an apostrophe
				// breaks the expression.
				AXIOMXPath xpath = new AXIOMXPath("//w:sdt[parent::w:sdtContent[parent::w:sdt/w:sdtPr/w:tag/@w:val='" + key + "']]");
				xpath.addNamespace("w", ns);
	    		List<OMNode> nodes = xpath.selectNodes(doc.getOMDocumentElement());

	    		for(OMNode node:nodes) {
	    			if(node.getType() == OMNode.ELEMENT_NODE) {
	    				logger.debug(String.format("Found xml structure: '%s'", node.toString()));
	    				//duplicate all tags that need to occur more than once
	    				for(int i = 1; i < map.get(key).size(); i++) {
	    					OMNode clone = (OMNode)node.clone(new OMCloneOptions());
	    					node.getParent().addChild(clone);
	    				}
	    			}
	    		}
	    		
	    		// Builds the complete tree after each key, so later queries and the final
	    		// serialize see a fully loaded document.
	    		doc.close(true);
			} catch (JaxenException e) {
				e.printStackTrace();
			}
		}
		// Writes the modified part back into the docx even if some keys failed with a
		// JaxenException.
		this.closeDocument(xmldocument, doc);
	}
	
	/**
	 * Replaces SDT w:sdt tag with content (w:sdtContent. Replaced content will be repeated
	 * multiple times, depending on the list count in map.
	 * 
	 * If an SDT is not enclosed in a w:sdt block but is only a w:t text element, then a regular 
	 * search and replace of the text element is performed. 
	 * 
	 * @param doc the OMElement tree to replace content in
	 * @param map; all elements will be examined and process, depending on the MappingInfo
	 */
	public synchronized void replaceWithMap(OMElement doc, List<MappingInfo> map) {

		if(doc == null) {
			logger.error("Error processing the word document.");
			return;
		}
		try {
			for(MappingInfo info:map) {
				if(info==null) continue;
				String key = info.getTagName();
				Object value = info.getValue(info.getType());
	    		AXIOMXPath xpath;
				//if the values are structural (list,map etc)
				if(info.isMultiTag()) {
					// The leading ".//" keeps the search relative to doc. That matters when this
					// method recurses on a detached clone rather than the document root.
					xpath = new AXIOMXPath(".//w:sdt[parent::w:sdtContent[parent::w:sdt/w:sdtPr/w:tag/@w:val='" + key + "']]");
					xpath.addNamespace("w", ns);
		    		List<OMNode> nodes = xpath.selectNodes(doc);
		    		
		    		for(OMNode node:nodes) {
		    			if(node.getType() == OMNode.ELEMENT_NODE) {  //should always be true 
		    				logger.debug(String.format("Found multi xml structure: '%s'", node.toString()));
		    				//duplicate all tags that need to occur more than once
		    				//only handles List types!
		    				List<EntityInterface> list = (List<EntityInterface>)value;
		    				for(EntityInterface e:list) {
		    					// One clone per entity is appended after the original; the
		    					// original is removed once all clones are in.
		    					OMElement clone = (OMElement)node.clone(new OMCloneOptions());
		    					//TODO: Search for any EntityInterface relationships to set
		    					List subtags = TagMapUtil.getValue(e);
		    					// Fills the clone with the entity's own tag mappings before it is
		    					// attached, using the same rules as the outer call.
		    					this.replaceWithMap(clone, subtags);
		    					node.getParent().addChild(clone);
		    				}
		    				node.detach();
		    			}
		    		}
				} else {
					//replace w:t tags content with text
					xpath = new AXIOMXPath(".//w:t[ancestor::w:sdt/w:sdtPr/w:tag/@w:val='" + key + "']");
					xpath.addNamespace("w", ns);
					List<OMNode> nodes = xpath.selectNodes(doc);
					
					for(OMNode node:nodes) {
						if(node.getType() == OMNode.ELEMENT_NODE) {
							logger.debug(String.format("Found xml structure: '%s'", node.toString()));
							((OMElement)node).setText((String)value);
						}
					}
				}
					
			}
			
			doc.close(true);
			
		} catch (JaxenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Utility wrapper that first reads the content_types, find the
	 * document to patch and then calls the proper method to patch
	 * the content.
	 * 
	 * @param map
	 * @throws IOException if a part cannot be written back into the docx
	 */
	public synchronized void replaceWithMap(List<MappingInfo> map) throws IOException {
		String content_types = "[Content_Types].xml";
		OMDocument content = this.openDocument(content_types);
		
		try {
			// Finds every WordprocessingML part declared in [Content_Types].xml, such as the main
			// document, headers and footers, so that all of them are patched.
			final AXIOMXPath xpath = new AXIOMXPath("//ns:Override[starts-with(@ContentType, \"application/vnd.openxmlformats-officedocument.wordprocessingml.\")]/@PartName");
			xpath.addNamespace("ns", "http://schemas.openxmlformats.org/package/2006/content-types");
			List paths = xpath.selectNodes(content);
			
			for(Object s:paths) {
				OMAttribute attr = (OMAttribute)s;
				// PartName is absolute inside the package, e.g. "/word/document.xml"; dropping the
				// first character gives the zip entry name "word/document.xml".
				String zippath = attr.getAttributeValue().substring(1);
				logger.debug(String.format("Found reference to file '%s' in '%s'.", zippath, content_types));
				OMDocument doc = this.openDocument(zippath);
				// A part that cannot be read is left as it is.
				if(doc == null) {
					logger.error(String.format("Error processing '%s'.", zippath));
					continue;
				}
				OMElement element = doc.getOMDocumentElement();
				this.replaceWithMap(element, map);
				this.closeDocument(zippath, doc);
			}
		
		} catch (JaxenException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * replaces the given document with the OMDocument doc (converted to a ZIP stream)
	 * 
	 * @param document the document position inside the docx zip (i.e. word/document.xml or ppt/document.xml)
	 * @param doc
	 * @throws IOException if the part cannot be written, when it may already be gone from the docx
	 */
	private void closeDocument(String document, OMDocument doc) throws IOException {
		ZipFile zip;
		Path pp = null;
		try {
			pp = Files.createTempFile("~bru", ".tmp");
			// Serializes with the encoding declared by the part, so the bytes match its XML
			// declaration.
			String encoding = doc.getXMLEncoding();
			XMLOutputFactory fac = XMLOutputFactory.newFactory();
			OutputStream os = Files.newOutputStream(pp);
			XMLStreamWriter out = fac.createXMLStreamWriter(os, encoding);
			doc.getOMDocumentElement().serialize(out, true);
			out.flush();
			out.close();
			os.close();
			zip = new ZipFile(docx);
			// As in getOMDocument: the entry is removed first, because addStream does not replace
			// an existing entry.
			zip.removeFile(document);
			
			ZipParameters params = new ZipParameters();
			params.setRootFolderInZip("word/");
			params.setSourceExternalStream(true);
			params.setFileNameInZip(document);
			
			InputStream is = Files.newInputStream(pp, StandardOpenOption.READ);
			zip.addStream(is, params);
			is.close();

		} catch (XMLStreamException | net.lingala.zip4j.exception.ZipException e) {
			throw new IOException(String.format("Could not write '%s' into the docx.", document), e);
		} finally {
			try {
				// Runs on every path, so the temp file is removed even after a failure. pp is null
				// only if createTempFile itself threw.
				Files.deleteIfExists(pp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	/**
	 * Opens a file in the ZIP as OMDocument. 
	 * This document is not yet saved. You will need to call
	 * {@link #closeDocument(String, OMDocument)} to write the changes
	 * back to the ZIP.
	 * 
	 * @param document path to a file inside the ZIP document
	 * @return the OMDocument model for the requested (XML) document
	 */
	private OMDocument openDocument(String document) {
		OMDocument xmldoc = null;
		try {
			ZipFile zip = new ZipFile(docx);

			Path f = Files.createTempDirectory("~bru");
			// Resolves the entry name against the extraction folder. For "../x.xml", the result
			// must lie strictly below base, or nothing is extracted and null is returned.
			Path base = f.toAbsolutePath().normalize();
			Path p = base.resolve(FileSystems.getDefault().getPath(document)).normalize();
			if (!p.startsWith(base) || p.equals(base)) {
				logger.error(String.format("Document path '%s' points outside of the extraction folder.", document));
				return null;
			}
			//Extract given document from ZIP
			zip.extractFile(document, f.toFile().getAbsolutePath());

			//Open document and log result
			BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(p, StandardOpenOption.READ)));
			StringBuffer sb = new StringBuffer();

			String s;
			while ((s=in.readLine()) != null)
				sb.append(s);

			in.close();

			logger.trace(String.format("'%s' content: '%s'",document, sb.toString()));
			InputStream is = Files.newInputStream(p, StandardOpenOption.READ);
			xmldoc = OMXMLBuilderFactory.createOMBuilder(is).getDocument();
			// The whole tree is built before the stream is closed and the extracted copy deleted.
			xmldoc.close(true);
			is.close();
			deleteExtracted(p, base);
		} catch (net.lingala.zip4j.exception.ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// Null on any zip or I/O failure; callers have to check for it.
		return xmldoc;
	}

	/**
	 * The extracted file goes, and with it the folders up to and including the extraction folder.
	 */
	private static void deleteExtracted(Path file, Path folder) throws IOException {
		for(Path d = file; !d.equals(folder); d = d.getParent())
			Files.delete(d);
		Files.delete(folder);
	}
}
