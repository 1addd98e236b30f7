package laser.juliette.jul;

import java.net.URI;

/**
 * Lets the factory create a URI from a string representing
 * the module name.
 */
public interface URIFactory {
	/**
	 * Creates a URI from the specified module name.
	 */
	public URI createURI(String name);
	
}
