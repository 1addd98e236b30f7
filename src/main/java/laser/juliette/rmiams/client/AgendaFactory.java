package laser.juliette.rmiams.client;

import java.rmi.Naming;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.Agenda;
import laser.juliette.rmiams.server.api.RemoteAgendaManager;

/**
 * Finds agendas on a process server.
 */
public class AgendaFactory {

	/**
	 * Returns the named agenda of the server on host server; null means the system property
	 * laser.juliette.server, by default localhost.
	 */
	public Agenda getAgenda(String name, String server) throws AMSException {
		if (server == null)
			server = System.getProperty("laser.juliette.server", "localhost");
		try {
			RemoteAgendaManager ams = (RemoteAgendaManager)Naming.lookup("rmi://" + server + "/laser.juliette.processserver");
			return new AgendaAdapter(ams.getAgenda(name));
		} catch (Exception e) {
			throw new AMSException(e);
		}
	}
}
