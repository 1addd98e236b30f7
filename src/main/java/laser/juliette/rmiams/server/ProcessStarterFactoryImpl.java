/*
 * Server service that turns a deployed jul into a created but unstarted process.
 * createProcessStarter reads the jul through the JULService found during initialize, builds a
 * RuntimeFactory, runs each named configurator over it, takes the next pid, creates the root item
 * with no parent and records a starter under that pid. JULService must be put into the services
 * map before this service initializes, or julService stays null.
 */
package laser.juliette.rmiams.server;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import laser.juliette.jul.EntryPointNotFoundException;
import laser.juliette.jul.JulFile;
import laser.juliette.rmiams.client.ProcessInvocationException;
import laser.juliette.rmiams.server.api.ProcessStarterFactory;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.rmiams.server.api.RemoteProcessStarter;
import laser.juliette.runtime.JulietteService;
import laser.juliette.runtime.RuntimeConfigurator;
import laser.juliette.runtime.RuntimeFactory;
import laser.lj.ast.structure.StepDeclaration;

/**
 * Creates a process from a deployed jul: its runtime, configured by each class of the
 * configurators property, and its root item.
 */
public class ProcessStarterFactoryImpl implements ProcessStarterFactory {

	public void initialize(Map<String, JulietteService> services, Properties properties) {
		services.put("ProcessStarterFactory", this);
		julService = (JULService)services.get("JULService");
		// Trimming and the empty default leave a whitespace-separated list of class names; an
		// empty list splits into one empty name, which the loop below skips.
		configurators = properties.getProperty("configurators", "").trim();
	}

	public void run(Map<String, Object> params) {}

	public RemoteProcessStarter createProcessStarter(String process, Map<String, Serializable> parameters)
		throws ProcessInvocationException, RemoteException
	{
		JulFile jul;
		StepDeclaration entry;
		RuntimeFactory runtime;
		try {
			jul = julService.getJulFile(process);
			entry = jul.getEntryPoint();
			runtime = new RuntimeFactory(jul);
		} catch (IOException e) {
			throw new ProcessInvocationException("Cannot read process " + process + ": " + e.getMessage());
		} catch (EntryPointNotFoundException e) {
			throw new ProcessInvocationException(e.getMessage());
		}
		// For "a.B c.D" the configurators a.B and then c.D are built with their no-argument
		// constructors and visit the runtime in that order; a class that cannot be loaded or built
		// stops creation before a pid is taken.
		for (String name : configurators.split("\\s+")) {
			if (name.isEmpty())
				continue;
			try {
				((RuntimeConfigurator)Class.forName(name).getDeclaredConstructor().newInstance()).visit(runtime, jul);
			} catch (ReflectiveOperationException e) {
				throw new ProcessInvocationException("Cannot create configurator " + name + ": " + e);
			}
		}
		int pid;
		synchronized (this) {
			// Guarded by this object so concurrent creations get distinct pids starting at 1; a
			// failure after this step still uses up the pid.
			pid = ++lastPid;
		}
		RemoteAgendaItem root = AMSService.getAMS().createItem(null, entry, pid, runtime);
		root.createAnnotation("julname", process);
		if (parameters != null)
			root.setParameters(parameters);
		RemoteProcessStarter starter = new RemoteProcessStarterImpl(root);
		processes.put(pid, starter);
		return starter;
	}

	public Map<Integer, RemoteProcessStarter> getProcesses() {
		return processes;
	}

	private JULService julService;
	private String configurators;
	private int lastPid = 0;
	private Map<Integer, RemoteProcessStarter> processes =
		Collections.synchronizedMap(new HashMap<Integer, RemoteProcessStarter>());
}
