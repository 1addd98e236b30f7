/*
 * Remote contract: nodes register themselves, and clients ask for a node to run work.
 */
package laser.juliette.grid.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GridController extends Remote {

	public void register(GridNode node) throws RemoteException;
	public GridNode getNode () throws RemoteException;
}
