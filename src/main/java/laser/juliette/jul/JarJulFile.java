package laser.juliette.jul;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;

import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.Step;
import laser.lj.ast.structure.StepDeclaration;

import org.xml.sax.SAXException;

/**
 * Reads a juliette jul from a JarFile.
 * The XML descriptor is read from the root of the jul.
 * The descriptor specifies entry point and referenced LJ modules.
 * This JarFile class abstracts the reading of all contained files.
 */
public class JarJulFile implements JulFile {
	/**
	 * Constructs a jar jul file from the given JAR.
	 * julfile specifies the JAR source file.
	 */
	public JarJulFile(File julfile) throws IOException {
		if (julfile == null) {
			throw new IllegalArgumentException("File must be non-null.");
		}
		if (!julfile.exists()) {
			throw new FileNotFoundException(julfile.getName() + 
					" (No such file or directory)");
		}
		this.jar = new JarFile(julfile);
		this.uri = julfile.toURI();
		
		try {
			// read the juliette.xml file in this jar
		    this.descriptor = 
		    	XMLDescriptorSupport.readXMLDescriptor(
	    			jar.getInputStream(jar.getEntry("juliette.xml")),
	    			new URIFactory() {
	    				@Override
	    				public URI createURI(String uri) {
	    					try {
	    						return new URI("jar:" + JarJulFile.this.uri.toString() + "!/" + new URI(null, null, uri, null).getRawPath());
	    					} catch (URISyntaxException e) {
	    						throw new IllegalArgumentException("Module name " + uri + " is not a valid path", e);
	    					}
	    				}
	    			});
		    loadPath();
		} catch(ParserConfigurationException e) {
			jar.close();
			throw new RuntimeException("Internal error in parser configuration.", e);
		} catch(SAXException e) {
			jar.close();
			throw new IOException("Error reading deployment descriptor.");
		} catch(IOException e) {
			jar.close();
			throw e;
		}
	}

	public String getName() {
		return jar.getName();
	}

	public List<Module> getPath() {
		return Collections.unmodifiableList(this.path);
	}
	
	public List<String> getModuleNames() {
		List<String> names = new ArrayList<String>();
		for (JulDescriptor.NamedURI nf : this.descriptor.getModules()) {
			names.add(nf.getName());
		}
		return Collections.unmodifiableList(names);
	}

	/**
	 * Looks up and returns the entry point.
	 */
	public StepDeclaration getEntryPoint() 	
		throws EntryPointNotFoundException
	{		
		// scan the modules of the path for the entry point 
		for (Module m : this.getPath()) {
			if (m.getExportedProcessFragments().contains(descriptor.getEntryPoint())) {
				for (Step step : m.getProcessFragments()) {
					if (step instanceof StepDeclaration && 
							((StepDeclaration)step).getStepName().equals(descriptor.getEntryPoint())) {
						return (StepDeclaration)step;
					}
				}
			}
		}
		throw new EntryPointNotFoundException("Step " + descriptor.getEntryPoint() +
				" was not found among the exported process fragments.");
	}	

	@SuppressWarnings("deprecation")
	@Deprecated
	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(this.descriptor.getStringProperties());
	}
	
    public String getStringProperty(String name) {
    	return this.descriptor.getStringProperties().get(name);
    }

    public List<String> getListProperty(String name) {
    	return this.descriptor.getListProperties().get(name);
    }
    
    public InputStream getInputStream(String name) throws IOException {
    	ZipEntry entry = jar.getEntry(name);
    	if (entry == null) {
    		throw new FileNotFoundException("Entry " + name + " not found");
    	}
    	return jar.getInputStream(entry);
    }
    
    public JarFile getJar() {
    	return this.jar;
    }

    // private methods /////////////////////////////////////////////////////////

	// Loads the required modules from the repository.
	private void loadPath() throws IOException {
		PersistentStoreInterface psi = FactoryFactory.createPersistentStoreInterface();  
	    for (JulDescriptor.NamedURI namedURI : this.descriptor.getModules()) {
	    	this.path.add(psi.retrieve(namedURI.getURI()));
	    }
	}
    
    // private fields //////////////////////////////////////////////////////////

	private JarFile jar;            // the Jar file
	private URI uri;                // the uri of the file for the jar URL.
	private List<Module> path = new ArrayList<Module>(); // this juliet's path
    
	private JulDescriptor descriptor; // this juliet's deployment descriptor
	
} // class JarJulFile
