package laser.juliette.rmiams.server;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import laser.juliette.jul.JarJulFile;
import laser.juliette.jul.JulFile;
import laser.juliette.runtime.JulietteService;

/**
 * An implementation of JulietteService that resolves JUL files.
 * A filesystem-based repository is used to resolve JUL files. The files are
 * deployed into the JUL subdirectory of the server's home (install) directory.
 */
public class JULService implements JulietteService {

	public void initialize(Map<String, JulietteService> services, Properties properties) {
		services.put("JULService", this);
		dir = new File(properties.getProperty("install.dir"), "jul");
	}
	
	public void run(Map<String, Object> props) {}
	
	public JulFile getJulFile(String name) throws IOException {
		return new JarJulFile(getFile(name));
	}

	public URL getJulURL(String name) throws MalformedURLException {
		return getFile(name).toURL();
	}

	// private methods /////////////////////////////////////////////////////////
	
	// appends '.jul' to the name if necessary
	private File getFile(String name) {
		String fname ;
		if (name.endsWith(".jul")) {
			fname = name;
		} else {
			fname = name + ".jul";
		}
		File file = new File(dir, fname);
		Path base = dir.toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		if (!target.startsWith(base)) {
			throw new IllegalArgumentException("Invalid jul name: " + name);
		}
		return file;
	}
	
	// private data ////////////////////////////////////////////////////////////
	
	// The location of where we persist each juliet jar.
	private File dir;
} // class JULService
