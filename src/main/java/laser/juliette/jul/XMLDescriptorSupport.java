/*
 * Turns the descriptor XML into a JulDescriptor and back. Reading makes one pass over the root's
 * element children and dispatches on the tag; unknown tags are passed over, and the element
 * children of a list give its values in document order. Writing builds the whole DOM in memory, in
 * a fixed order of modules, files, string properties, then lists, and serializes it with
 * indentation. Only names are written, so on reading, each module's and file's URI is made again
 * by the factory from its name.
 */
package laser.juliette.jul;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes juliette.xml, the deployment descriptor of a jul:
 * <pre>
 * &lt;juliette entry-point="Order"&gt;
 *   &lt;module name="order.ljx"/&gt;
 *   &lt;file name="notes.txt"/&gt;
 *   &lt;property name="owner" value="ann"/&gt;
 *   &lt;list name="tags"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/list&gt;
 * &lt;/juliette&gt;
 * </pre>
 */
public class XMLDescriptorSupport {

	/** Reads a descriptor; each module and file name becomes a URI through the factory. */
	public static JulDescriptor readXMLDescriptor(InputStream in, URIFactory factory)
		throws ParserConfigurationException, SAXException, IOException
	{
		// The default DocumentBuilderFactory parses without namespace awareness or validation, and
		// only the document element is used afterwards.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		JulDescriptor descriptor = new JulDescriptor();
		descriptor.setEntryPoint(root.getAttribute("entry-point"));
		for (Element element : children(root)) {
			// The name is read for every element, including those with unknown tags that are then
			// skipped.
			String name = element.getAttribute("name");
			String tag = element.getTagName();
			if (tag.equals("module")) {
				descriptor.addModule(name, factory.createURI(name));
			} else if (tag.equals("file")) {
				descriptor.addFile(name, factory.createURI(name));
			} else if (tag.equals("property")) {
				descriptor.setProperty(name, element.getAttribute("value"));
			} else if (tag.equals("list")) {
				List<String> values = new ArrayList<String>();
				// Any element child counts as a value whatever its tag; whitespace between the
				// value elements is text rather than an element, so it adds nothing.
				for (Element value : children(element))
					values.add(value.getTextContent());
				descriptor.setProperty(name, values);
			}
		}
		return descriptor;
	}

	/** Writes the descriptor to out, leaving out open. */
	public static void writeXMLDescriptor(OutputStream out, JulDescriptor descriptor) throws IOException {
		try {
			// Nothing is written to out until the transform at the end.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("juliette");
			document.appendChild(root);
			root.setAttribute("entry-point", descriptor.getEntryPoint());
			for (JulDescriptor.NamedURI module : descriptor.getModules())
				append(root, "module", module.getName());
			for (JulDescriptor.NamedURI file : descriptor.getFiles())
				append(root, "file", file.getName());
			// String properties become value attributes, and list properties become nested value
			// elements in list order.
			for (Map.Entry<String, String> property : descriptor.getStringProperties().entrySet())
				append(root, "property", property.getKey()).setAttribute("value", property.getValue());
			for (Map.Entry<String, List<String>> property : descriptor.getListProperties().entrySet()) {
				Element list = append(root, "list", property.getKey());
				for (String value : property.getValue())
					list.appendChild(document.createElement("value")).setTextContent(value);
			}
			// An identity transformer copies the DOM to the stream; INDENT adds line breaks, and
			// the indent width is left to the implementation.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (ParserConfigurationException e) {
			// Configuration and transform failures reach the caller as an IOException with the
			// original as its cause.
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Every element written carries a name attribute, the one that reading looks up.
	 */
	private static Element append(Element parent, String tag, String name) {
		Element element = parent.getOwnerDocument().createElement(tag);
		element.setAttribute("name", name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Keeps only element nodes, in document order, dropping text such as indentation and comments.
	 */
	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element)
				elements.add((Element)node);
		}
		return elements;
	}
}
