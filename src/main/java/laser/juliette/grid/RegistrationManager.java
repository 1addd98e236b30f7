/*
 * Reads a properties stream describing agents and launches each one on a node chosen by the grid
 * controller. Keys without a dot name agents and map to a kind; dotted keys hold per-agent
 * settings. A name is launched at most once until shutdown, which stops every recorded agent and
 * clears both sets.
 */
package laser.juliette.grid;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import laser.juliette.agent.AbstractAgent;
import laser.juliette.ams.AMSException;
import laser.juliette.ams.Agenda;
import laser.juliette.ams.AgendaManager;
import laser.juliette.grid.api.GridController;
import laser.juliette.runtime.InitializationError;

public class RegistrationManager implements Serializable {

	public RegistrationManager(GridController controller) {
		this.controller = controller;
	}

	public void configureGrid(InputStream in) throws IOException, AMSException {
		Properties config = new Properties();
		config.load(in);
		Enumeration e = config.propertyNames();
		while (e.hasMoreElements()) {
			String property = (String)e.nextElement();
			// Dotted keys such as worker.class are settings of an agent, not agent names.
			if (property.contains("."))
				continue;
			register(property, config);
		}
	}

	public void shutdown() {
		Iterator<AbstractAgent> agentIterator = agents.iterator();
		while (agentIterator.hasNext()) {
			AbstractAgent agent = agentIterator.next();
			agent.stop();
		}
		agents.clear();
		registrations.clear();
	}

	protected void record(AbstractAgent agent) {
		agents.add(agent);
	}

	private synchronized void register(String name , Properties config) throws AMSException, RemoteException {
		if (!registrations.contains(name)) {
			AgentDescriptor descriptor;
			String kind = config.getProperty(name);
			// For example worker=java-agent with worker.class=some.Agent builds a
			// JavaAgentDescriptor. Any other kind aborts with InitializationError before the name
			// is recorded.
			if (kind.equals("dummy-agent"))
				descriptor = new DummyAgentDescriptor(this, getAgendaFor(name));
			else if (kind.equals("java-agent"))
				descriptor = new JavaAgentDescriptor(this,
						config.getProperty(name + ".class"),
						getAgendaFor(name));
			else throw new InitializationError("Unknown agent kind: " + kind);
			// The name is recorded before the remote call, so a failed launch still leaves it
			// registered.
			registrations.add(name);
			controller.getNode().launch(descriptor);
		}
	}

	/**
	 * Looks up the agenda named after the agent from the global agenda factory, passing null as
	 * the second argument.
	 */
	private Agenda getAgendaFor(String name) throws AMSException {
		return AgendaManager.getAgendaFactory().getAgenda(name, null);
	}

	/**
	 * Names already launched; checked under the register lock to skip duplicates.
	 */
	private Set<String> registrations = new HashSet<String> ();
	private Set<AbstractAgent> agents = new HashSet<AbstractAgent> ();

	private GridController controller;
}
