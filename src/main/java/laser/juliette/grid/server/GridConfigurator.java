package laser.juliette.grid.server;

import java.io.IOException;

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
				manager.configureGrid(jul.getInputStream(config));
			} catch (IOException e) {
				throw new InitializationError("Error reading configuration " + e);
			} catch (AMSException e) {
				throw new InitializationError("Error accessing agenda " + e);
			}
		}
	}
}
