/*
 * Keeps the set of registered grid nodes and hands them out in round-robin order. register adds a
 * node and drops the cursor. getNode walks an iterator over the set, in HashSet iteration order,
 * restarting it when exhausted. Both methods are synchronized, so the set and cursor always change
 * together.
 */
package laser.juliette.grid;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import laser.juliette.grid.api.GridController;
import laser.juliette.grid.api.GridNode;

public class GridControllerImpl extends UnicastRemoteObject
				  implements GridController {

	public synchronized void register(GridNode node) throws RemoteException {
		nodes.add(node);
		// the set changed, so the round-robin iterator must be restarted
		nodeIterator = null;
	}
	public synchronized GridNode getNode() throws RemoteException {
		if (nodes.isEmpty())
			throw new RuntimeException ("No grid services registered to service request");
		// A null cursor after a registration, or an exhausted one, starts a new pass from the
		// set's first element.
		if (nodeIterator == null || !nodeIterator.hasNext())
			nodeIterator = nodes.iterator();
		return nodeIterator.next();
	}

	public GridControllerImpl() throws RemoteException { }

	private Set<GridNode> nodes = new HashSet<GridNode> ();
	private Iterator<GridNode> nodeIterator = null;
}
