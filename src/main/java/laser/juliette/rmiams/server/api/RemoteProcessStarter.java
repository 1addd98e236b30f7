package laser.juliette.rmiams.server.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.InterpreterAgendaItem;

/**
 * A created process: its root item, and the start of its elaboration.
 */
public interface RemoteProcessStarter extends Remote {
	public InterpreterAgendaItem getItem() throws RemoteException;
	public void start() throws IllegalOperation, RemoteException;
}
