/*
 * Creates the grid controller when run and binds it in the RMI registry under the name that nodes
 * look up. A static accessor exposes it to configurators in the same process.
 */
package laser.juliette.grid.server;

import java.rmi.Naming;
import java.util.Map;
import java.util.Properties;

import laser.juliette.grid.GridControllerImpl;
import laser.juliette.grid.api.GridController;
import laser.juliette.runtime.JulietteService;

public class GridService implements JulietteService {

	public void initialize(Map<String, JulietteService> services, Properties config) {
	}

	public static GridController getController() {
		// Null until run has created the controller.
		return controller;
	}

	public void run(Map<String,Object> params) {
		try {
			controller = new GridControllerImpl();
			// bind fails if the name is already bound, and that failure is rethrown unchecked.
			Naming.bind("laser.juliette.gridcontroller", controller);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static GridControllerImpl controller;
}
