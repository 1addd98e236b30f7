package laser.juliette.jul;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.StepDeclaration;

/**
 * A juliette jul file deployment descriptor supports the following features:<ul>
 * <li>Specifies one "entry point" name
 * <li>Specifies a collection of LJ modules, by name and URL.
 * <li>Specifies an additional collection of other files, by name and URL.
 * </ul>
 * 
 * A JarJulFile processes and validates an an XML deployment descriptor
 * read from a jar file.
 * These services allow a Juliette runtime to convert an XML descriptor's 
 * specification into a separate record of resolved Juliette modules and files.
 * Files extras are returned as streams. These
 * represent a jul's fields and naturally abstract over their 
 * location within a jar. Resolving the modules only requires a call to the
 * the persistence interface to retrieve the compiled LJ module AST.
 * Also abstracts the files as streams.
 */
public interface JulFile {

	// methods /////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the name of this JAR.
	 */
	public String getName();
	
	
	/** 
	 * Returns an unmodifiable List composed of
	 * the Juliette's module, in order.
	 */
	public List<Module> getPath();

	/**
	 * Returns the names of the modules specified in this jul.
	 * These are in the same order as the path.
	 */
	public List<String> getModuleNames();
	
	/**
	 * Returns the step declaration named as entry point.
	 * Throws an EntryPointNotFoundException if there is no such entry point.
	 */
	public StepDeclaration getEntryPoint() 
		throws EntryPointNotFoundException;

	/**
	 * Returns the string properties of this juliette.
	 * @deprecated use getStringProperty() or getListProperty()
	 */
    @Deprecated
    public Map<String, String> getProperties();

    /**
     * Returns the specified property, or null.
     */
    public String getStringProperty(String name);

    /**
     * Returns the specified property, or null.
     * The property should be a list style and contain only non-blank values.
     */
    public List<String> getListProperty(String name);

    /**
     * Returns an input stream for the specified file resource if it exists.
     * If no such file exists then IOException is thrown.
     */
    public InputStream getInputStream(String name) throws IOException;
    
} // interface JulFile
