/*
 * Serves one named agenda over RMI and keeps its posted items in a set. Posting or removing an
 * item updates the set, then tells the item, then fires an event through the shared listener
 * manager. The items method returns a snapshot of the items that pass a filter.
 */
package laser.juliette.rmiams.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.filter.ItemFilter;
import laser.juliette.rmiams.client.AgendaItemAdapter;
import laser.juliette.rmiams.server.api.RemoteAMSEvent;
import laser.juliette.rmiams.server.api.RemoteAgenda;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;

class RemoteAgendaImpl extends UnicastRemoteObject implements RemoteAgenda {

	RemoteAgendaImpl(String name) throws RemoteException {
		this.agendaName = name;
	}
	
	/* (non-Javadoc)
	 * @see laser.juliette.rmiams.server.api.RemoteAgenda#getName()
	 */
	public String getName() throws RemoteException {
		return agendaName;
	}

	/* (non-Javadoc)
	 * @see laser.juliette.rmiams.server.api.RemoteAgenda#items(laser.juliette.ams.filter.ItemFilter)
	 */
	public Set<RemoteAgendaItem> items(ItemFilter filter) throws RemoteException {
		Set<RemoteAgendaItem> filtered = new HashSet<RemoteAgendaItem>();
		// Each call on the synchronized set is locked, but iterating it needs the lock held so
		// that a concurrent post or remove cannot change it mid-loop.
		synchronized(agendaItems) {
			for (RemoteAgendaItem item : agendaItems) {
				
				try {
					if (filter.accept(new AgendaItemAdapter(item))){
						filtered.add(item);
					}
				} catch (AMSException e) {
					// A filter failure is rethrown unchecked, so one failing item aborts the whole
					// query instead of being skipped.
					throw new RuntimeException(e);
				}
			}
		}
		return Collections.unmodifiableSet(filtered);
	}

	/* (non-Javadoc)
	 * @see laser.juliette.rmiams.server.api.RemoteAgenda#post(laser.juliette.rmiams.server.api.RemoteAgendaItem)
	 */
	public void post(RemoteAgendaItem item) throws RemoteException {
		synchronized(agendaItems) {
			agendaItems.add(item);
		}
		// The item is added before it is told of its agenda, and the event fires last, so
		// listeners see an item already in the set.
		item.postToAgenda(this);
		// event type 1: item posted
		RemoteListenerManager.getInstance().fireEvent(new RemoteAMSEvent(this, 1, item));
	}

	/* (non-Javadoc)
	 * @see laser.juliette.rmiams.server.api.RemoteAgenda#remove(laser.juliette.rmiams.server.api.RemoteAgendaItem)
	 */
	public void remove(RemoteAgendaItem item) throws RemoteException {
		synchronized(agendaItems) {
			agendaItems.remove(item);
		}
		item.removeFromAgenda();
		// event type 2: item removed
		RemoteListenerManager.getInstance().fireEvent(new RemoteAMSEvent(this, 2, item));
	}

	private String agendaName;
	private Set<RemoteAgendaItem> agendaItems = 
		Collections.synchronizedSet(new HashSet<RemoteAgendaItem>());
	
}
