// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj.ast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import laser.lj.ast.structure.Module;

import org.w3c.dom.Document;

/**
 * The store of process language modules: reads a module from its .ljx file, which may lie inside a jar.
 */
public class PersistentStoreInterface {

	public Module retrieve(URI uri) throws IOException {
		URLConnection connection = uri.toURL().openConnection();
		// a jul may be deployed again under the same name
		connection.setUseCaches(false);
		try (InputStream in = connection.getInputStream()) {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return new Module(document.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read module " + uri + ": " + e.getMessage(), e);
		}
	}
}
