/*
 * Remote entry point of the process server; AgendaFactory looks it up by URL and asks it for
 * agendas.
 */
package laser.juliette.rmiams.server.api;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import laser.juliette.rmiams.client.ProcessInvocationException;
import laser.juliette.runtime.RuntimeFactory;
import laser.lj.Step;

/**
 * The process server, bound as laser.juliette.processserver: agendas, processes and listeners.
 */
public interface RemoteAgendaManager extends Remote {
	public RemoteAgenda getAgenda(String name) throws RemoteException;
	/**
	 * ProcessStarterFactoryImpl calls this with a null parent and a fresh pid and runtime for a
	 * root, while AgendaItemFactory passes the parent's own pid and runtime for a child.
	 */
	public RemoteAgendaItem createItem(RemoteAgendaItem parent, Step step, int pid, RuntimeFactory runtime) throws RemoteException;
	public void addRemoteListener(RemoteListener l) throws RemoteException;
	public void removeRemoteListener(RemoteListener l) throws RemoteException;
	public RemoteProcessStarter createProcessStarter(String process, Map<String, Serializable> parameters) throws ProcessInvocationException, RemoteException;
	public List<ProcessStatus> getProcessStatus() throws RemoteException;
	public void kill(int pid) throws RemoteException;
}
