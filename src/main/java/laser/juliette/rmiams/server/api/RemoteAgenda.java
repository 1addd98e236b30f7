/*
 * Remote interface to one agent's agenda; AgendaAdapter wraps it for local callers and turns each
 * RemoteException into an AMSException.
 */
package laser.juliette.rmiams.server.api;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

import laser.juliette.ams.filter.ItemFilter;

/**
 * The agenda of one agent on the process server.
 */
public interface RemoteAgenda extends Remote {
	public String getName() throws RemoteException;
	public Set<RemoteAgendaItem> items(ItemFilter filter) throws RemoteException;
	public void post(RemoteAgendaItem item) throws RemoteException;
	public void remove(RemoteAgendaItem item) throws RemoteException;
}
