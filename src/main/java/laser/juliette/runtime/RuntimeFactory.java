package laser.juliette.runtime;

import java.io.IOException;
import java.io.Serializable;

import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.interpreter.Interpreter;
import laser.juliette.jul.JulFile;

/**
 * The runtime of one process: an interpreter per item, its clock, channels and resources.
 */
public class RuntimeFactory implements Serializable {

	/** The resource manager holds the resources that the jul's resource-model file lists. */
	public RuntimeFactory(JulFile jul) throws IOException {
		String model = jul.getStringProperty("resource-model");
		if (model != null)
			resourceManager.load(jul.getInputStream(model));
	}

	public StepInterpreter createInterpreter(InterpreterAgendaItem item) {
		return new Interpreter(item);
	}

	public ClockService getClockService() {
		return clock;
	}

	public ObjectModel getObjectModel() {
		return objectModel;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	private ClockService clock = new ClockService();
	private ObjectModel objectModel = new ObjectModel();
	private ResourceManager resourceManager = new ResourceManager();
}
