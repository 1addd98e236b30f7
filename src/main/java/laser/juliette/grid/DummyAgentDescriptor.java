/*
 * Java agent descriptor with its class name fixed, so callers supply only the manager and agenda.
 */
package laser.juliette.grid;

import laser.juliette.ams.Agenda;

public class DummyAgentDescriptor extends JavaAgentDescriptor {

	public DummyAgentDescriptor (RegistrationManager manager, Agenda agenda) {
		super(manager, "laser.juliette.agent.DummyAgent", agenda);
	}
}
