package laser.juliette.rmiams.server;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Map;
import java.util.Properties;

import laser.juliette.runtime.JulietteService;

/**
 * A service that creates an RMI registry on the default port, after setting
 * a context class loader that loads classes from a local class server.
 */
public class RMIRegistryService implements JulietteService {

	public void initialize(Map<String, JulietteService> services, Properties properties) {
	}

	public void run(Map<String, Object> props) {
		try {
			ClassLoader cl = new URLClassLoader(new URL[] { 
					new URL("http://localhost:50105/") });
			Thread.currentThread().setContextClassLoader(cl);
			LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
}
