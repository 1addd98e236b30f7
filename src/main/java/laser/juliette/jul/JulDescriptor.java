package laser.juliette.jul;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JulDescriptor supports access to the juliette.xml file.
 */
public class JulDescriptor {
    
	public JulDescriptor()
	{
		// empty 
	}
	
	/**
	 * Adds a module to the JUL file.
	 * @param name is the name of the file within the jar.
	 * @param module comes from toURI on a file.
	 */
	public void addModule(String name, URI module) {
		this.modules.add( new NamedURI(name,module) );
	}
	
	public List<NamedURI> getModules() {
		return this.modules;
	}

	/**
	 * Sets the name of the entry point.
	 * @param entrypoint
	 */
	public void setEntryPoint(String entrypoint) {
		this.entrypoint = entrypoint;
	}
	
	/**
	 * Returns the name of this jul's entry point.
	 */
	public String getEntryPoint() {
		return this.entrypoint;
	}
	
	/**
	 * Adds a file to the JUL file.
	 * @param name is the name of the file within the jar.
	 * @param file comes from toURI on a file.
	 */
	public void addFile(String name, URI file) {
		this.files.add( new NamedURI(name,file) );
	}
	
	public List<NamedURI> getFiles() {
		return this.files;
	}

	/**
	 * Sets the specified String property.
	 * property and value must be non-null.
	 */
	public void setProperty(String property, String value) {
		if (property == null | value == null) {
			throw new IllegalArgumentException("Properties may not be null.");
		}
		this.stringproperties.put(property, value);		
	}
	
    public Map<String, String> getStringProperties() {
    	return this.stringproperties;
    }
	
	/**
	 * Sets the specified List property.
	 * property and value must be non-null.
	 */
	public void setProperty(String property, List<String> list) {
		if (property == null | list == null) {
			throw new IllegalArgumentException("Properties may not be null.");
		}
		this.listproperties.put(property, list);	
	}
	
    public Map<String, List<String>> getListProperties() {
    	return this.listproperties;
    }
   
    // private and package data members ////////////////////////////////////////
    
    /* One name-uri pair in the juliette.xml */
    public class NamedURI {
    	private String name;
    	private URI uri;
    	
    	NamedURI(String name, URI uri) {
    		this.name = name;
    		this.uri = uri;
    	}
    	
    	public String getName() {
    		return this.name;
    	}
    	
    	public URI getURI() {
    		return this.uri;
    	}
    } // class NamedURI
    
    /* The deployment descriptor has a name,entry-point 
     * an optional sequence of name,uri pairs,for LJ modules.
     * an optional sequence of name,uri pairs,for other content.
     */
    private List<NamedURI> modules = new ArrayList<NamedURI>();
	private String entrypoint;
	private List<NamedURI> files = new ArrayList<NamedURI>();
	private Map<String,String> stringproperties = new HashMap<String,String>();
	private Map<String,List<String>> listproperties = new HashMap<String,List<String>>();
	
}
