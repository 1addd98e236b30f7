/*
 * Configures the grid while the runtime is built. When the JulFile names a grid-configuration
 * resource, the resource is opened and fed to a registration manager that uses the grid service's
 * controller. The agents it lists are then launched.
 */
package laser.juliette.grid.server;

import java.io.IOException;
import java.io.InputStream;

import laser.juliette.ams.AMSException;
import laser.juliette.grid.RegistrationManager;
import laser.juliette.jul.JulFile;
import laser.juliette.runtime.InitializationError;
import laser.juliette.runtime.RuntimeConfigurator;
import laser.juliette.runtime.RuntimeFactory;

public class GridConfigurator implements RuntimeConfigurator {

	public void visit (RuntimeFactory factory, JulFile jul) throws InitializationError {
		String config = jul.getStringProperty("grid-configuration");
		if (config != null) {
			try {
				RegistrationManager manager =
					new RegistrationManager(GridService.getController());
				InputStream in = jul.getInputStream(config);
				try {
					manager.configureGrid(in);
				} finally {
					// Runs even when configuration throws, so the resource stream is always
					// closed.
					in.close();
				}
			} catch (IOException e) {
				// Read errors and agenda errors are both reported as InitializationError, with the
				// cause's text appended.
				throw new InitializationError("Error reading configuration " + e);
			} catch (AMSException e) {
				throw new InitializationError("Error accessing agenda " + e);
			}
		}
	}
}
