/*
 * Exported over RMI as a UnicastRemoteObject when constructed, which is why the constructor
 * declares RemoteException. getItem returns a new adapter over the root item on each call, and
 * start has the root elaborate as the process root.
 */
package laser.juliette.rmiams.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.rmiams.client.AgendaItemAdapter;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.rmiams.server.api.RemoteProcessStarter;

/**
 * A created process; start() elaborates its root item.
 */
class RemoteProcessStarterImpl extends UnicastRemoteObject implements RemoteProcessStarter {

	RemoteProcessStarterImpl(RemoteAgendaItem root) throws RemoteException {
		this.root = root;
	}

	public InterpreterAgendaItem getItem() {
		return new AgendaItemAdapter(root);
	}

	public void start() throws IllegalOperation, RemoteException {
		root.elaborateAsRoot();
	}

	private RemoteAgendaItem root;
}
