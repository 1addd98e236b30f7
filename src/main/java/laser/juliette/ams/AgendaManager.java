/*
 * Gives every agent one shared agenda factory, created once when the class is loaded.
 */
package laser.juliette.ams;

import laser.juliette.rmiams.client.AgendaFactory;

/**
 * Where agents find their agendas.
 */
public class AgendaManager {

	public static AgendaFactory getAgendaFactory() {
		return agendaFactory;
	}

	private static AgendaFactory agendaFactory = new AgendaFactory();
}
