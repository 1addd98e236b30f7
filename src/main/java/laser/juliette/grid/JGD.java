/*
 * Starts a grid node process. It builds a class loader that fetches classes over HTTP from the
 * given host on port 50105 and makes it the thread's context loader. It then registers a new node
 * with the controller found in that host's RMI registry.
 */
package laser.juliette.grid;

import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import laser.juliette.grid.api.GridController;
import laser.juliette.grid.api.GridNode;

public class JGD {

	public static void main (String[] args) throws Exception {
		String host = args[0];
		ClassLoader loader = new URLClassLoader(
					new URL[] { new URL("http://" + host + ":50105/") });
		Thread.currentThread().setContextClassLoader(loader);
		GridNode node = new GridNodeImpl(loader);
		GridController controller = null;
		// Retries with no delay; both lookup failures are ignored, so this loops until the name is
		// bound.
		while (controller == null) {
			try {
				controller = (GridController)Naming.lookup("rmi://" + host + "/laser.juliette.gridcontroller");
			} catch (RemoteException e) {
			} catch (NotBoundException e) { }
		}
		controller.register(node);
	}
}
