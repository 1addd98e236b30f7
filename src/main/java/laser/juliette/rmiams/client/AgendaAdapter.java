/*
 * Presents a remote agenda through the local Agenda and InterpreterAgenda interfaces by forwarding
 * each call to the remote object and rethrowing any RemoteException as an AMSException.
 */
package laser.juliette.rmiams.client;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.Agenda;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.InterpreterAgenda;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.filter.ItemFilter;
import laser.juliette.rmiams.server.api.RemoteAgenda;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;

/**
 * The agent's and the interpreter's view of a remote agenda.
 */
public class AgendaAdapter implements Agenda, InterpreterAgenda {

	public AgendaAdapter(RemoteAgenda agenda) {
		this.agenda = agenda;
	}

	public String getName() throws AMSException {
		try {
			return agenda.getName();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * Each remote item comes back wrapped in a new AgendaItemAdapter; a failed remote call throws
	 * before any set is returned.
	 */
	public Set<AgendaItem> items(ItemFilter filter) throws AMSException {
		Set<AgendaItem> items = new HashSet<AgendaItem>();
		try {
			for (RemoteAgendaItem item : agenda.items(filter))
				items.add(new AgendaItemAdapter(item));
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
		return items;
	}

	/**
	 * The item must be an AgendaItemAdapter or the cast throws ClassCastException; the remote
	 * agenda receives the wrapped remote item, not the adapter.
	 */
	public void post(InterpreterAgendaItem item) throws AMSException {
		try {
			agenda.post(((AgendaItemAdapter)item).item);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * Unwraps the item the same way as post.
	 */
	public void remove(InterpreterAgendaItem item) throws AMSException {
		try {
			agenda.remove(((AgendaItemAdapter)item).item);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	private RemoteAgenda agenda;
}
