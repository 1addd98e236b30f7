package laser.juliette.rmiams.server.api;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

import laser.juliette.rmiams.client.ProcessInvocationException;
import laser.juliette.runtime.JulietteService;

/**
 * Creates processes from the deployed juls and keeps them by pid.
 */
public interface ProcessStarterFactory extends JulietteService {
	public RemoteProcessStarter createProcessStarter(String process, Map<String, Serializable> parameters) throws ProcessInvocationException, RemoteException;
	public Map<Integer, RemoteProcessStarter> getProcesses();
}
