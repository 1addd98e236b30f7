package laser.juliette.rmiams.aborter;

import java.rmi.Naming;

import laser.juliette.rmiams.server.api.RemoteAgendaManager;

/**
 * This is a utility class that allows a user program to make a request
 * to abort a running process. 
 */
public class ProcessAborter {

	/**
	 * Attempts to abort the process 
	 * @param processID is the process ID to abort.
	 */
	public void abortProcess(int processID) {
		try {
			RemoteAgendaManager ams =
				(RemoteAgendaManager)Naming.lookup("rmi://" + 
						System.getProperty("laser.juliette.server", "localhost") +
						"/" + "laser.juliette.processserver");
			ams.kill(processID);
		}catch (Exception e){
			throw new RuntimeException(e);
		}
	}
}
