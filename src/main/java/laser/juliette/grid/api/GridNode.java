/*
 * Remote contract for a node that runs an agent descriptor sent to it.
 */
package laser.juliette.grid.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

import laser.juliette.grid.AgentDescriptor;

public interface GridNode extends Remote {

	public void launch(AgentDescriptor descriptor) throws RemoteException;
}
