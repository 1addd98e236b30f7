/*
 * Serializable base for work a grid node runs. It carries the registration manager and agenda, and
 * subclasses define launch using the node's class loader.
 */
package laser.juliette.grid;

import java.io.Serializable;

import laser.juliette.ams.Agenda;

public abstract class AgentDescriptor implements Serializable {

	public AgentDescriptor(RegistrationManager manager, Agenda agenda) {
		this.manager = manager;
		this.agenda = agenda;
	}
	public abstract void launch(ClassLoader loader);
	public Agenda getAgenda() { return agenda; }
	public RegistrationManager getManager() { return manager; }

	private Agenda agenda;
	private RegistrationManager manager;
}
