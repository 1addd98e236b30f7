package laser.juliette.rmiams.server.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives the events of the process server.
 */
public interface RemoteListener extends Remote {
	public void deliverEvent(RemoteAMSEvent event) throws RemoteException;
}
