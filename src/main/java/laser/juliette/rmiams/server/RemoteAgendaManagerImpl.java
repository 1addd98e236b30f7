/*
 * Server entry point that hands out named agendas, builds agenda items, registers remote listeners
 * and starts processes through a ProcessStarterFactory. It also reports on or aborts running
 * processes by their process id. Agendas are made on first request and cached by name. Listeners
 * go into the shared RemoteListenerManager, the same instance that agenda items fire their state
 * events through.
 */
package laser.juliette.rmiams.server;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.InterpreterAgendaManager;
import laser.juliette.ams.UnknownAnnotation;
import laser.juliette.rmiams.client.ProcessInvocationException;
import laser.juliette.rmiams.server.api.ProcessStarterFactory;
import laser.juliette.rmiams.server.api.ProcessStatus;
import laser.juliette.rmiams.server.api.RemoteAgenda;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.rmiams.server.api.RemoteAgendaManager;
import laser.juliette.rmiams.server.api.RemoteListener;
import laser.juliette.rmiams.server.api.RemoteProcessStarter;
import laser.juliette.runtime.RuntimeFactory;
import laser.lj.Step;

class RemoteAgendaManagerImpl extends UnicastRemoteObject implements RemoteAgendaManager {
	RemoteAgendaManagerImpl(ProcessStarterFactory psf) throws RemoteException {
		super();
		this.factory = psf;
	}

	/**
	 * Being synchronized ensures two concurrent requests for the same new name get the same agenda
	 * rather than two.
	 */
	public synchronized RemoteAgenda getAgenda(String name) throws RemoteException {
		RemoteAgenda a = agendas.get(name);
		if ( a == null ) {
			a = new RemoteAgendaImpl(name);
			agendas.put(name,a);
		}
		return a;
	}
	public RemoteAgendaItem createItem(RemoteAgendaItem parent, Step step, int pid, RuntimeFactory runtime) throws RemoteException {
		// The new item is not recorded here; it joins a parent's children only when it is posted
		// to an agenda.
		return new RemoteAgendaItemImpl(parent,step,pid,runtime);
	}
	public void addRemoteListener(RemoteListener l) throws RemoteException {
		RemoteListenerManager.getInstance().addRemoteListener(l);
	}
	public void removeRemoteListener(RemoteListener l) throws RemoteException {
		RemoteListenerManager.getInstance().removeRemoteListener(l);
	}

	private Map<String,RemoteAgenda> agendas = new HashMap<String,RemoteAgenda>();

	public RemoteProcessStarter createProcessStarter(String process, Map<String, Serializable> parameters) throws ProcessInvocationException, RemoteException {
		return factory.createProcessStarter(process, parameters);
	}
	
	public List<ProcessStatus> getProcessStatus() throws RemoteException {
		List<ProcessStatus> result = new ArrayList<ProcessStatus>();
		// Each process known to the factory is looked up again by its id and wrapped as an
		// AgendaItem to read its root item.
		for ( Integer pid : factory.getProcesses().keySet() ) {
			AgendaItem item = InterpreterAgendaManager.getAgendaManagerWrapperFactory().wrapAsAgendaItem(factory.getProcesses().get(pid).getItem());
			try {
				// The process name comes from the julname annotation, cast to String; if any
				// process lacks it, the whole call fails with a RuntimeException.
				result.add(new ProcessStatus(pid, (String)item.getAnnotation("julname"), item.getState()));
			} catch (AMSException e) {
				throw new RuntimeException(e);
			} catch (UnknownAnnotation e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	public void kill(int pid) throws RemoteException {
		RemoteProcessStarter starter = factory.getProcesses().get(pid);
		// An unknown process id is silently ignored.
		if ( starter != null )
			try {
				// The root item is asked to abort, and its interpreter decides how to carry this
				// out.
				InterpreterAgendaManager.getAgendaManagerWrapperFactory()
					.wrapAsAbortServiceAgendaItem(starter.getItem()).requestAbort();
			} catch (AMSException e) {
				throw new RuntimeException(e);
			}		
	}
	private ProcessStarterFactory factory;
}
