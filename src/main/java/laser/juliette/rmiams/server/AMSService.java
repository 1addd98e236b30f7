/*
 * Creates the RMI agenda manager in initialize and binds it in the RMI registry under a fixed name
 * in run, so run must follow initialize; the manager lives in a static field that getAMS hands to
 * other code.
 */
package laser.juliette.rmiams.server;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import laser.juliette.rmiams.server.api.ProcessStarterFactory;
import laser.juliette.rmiams.server.api.RemoteAgendaManager;
import laser.juliette.runtime.JulietteService;

public class AMSService implements JulietteService {
	
	private static RemoteAgendaManager ams; 
	
	public void initialize(Map <String, JulietteService> services, Properties properties) {
		try {
			ams = new RemoteAgendaManagerImpl((ProcessStarterFactory)services.get("ProcessStarterFactory"));
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void run(Map <String, Object> props) {
		try {
			Naming.bind("laser.juliette.processserver", ams);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static RemoteAgendaManager getAMS() {
		return ams;
	}
	
}
