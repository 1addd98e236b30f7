/*
 * Process-wide registry of remote listeners that hands each event to every registered listener on
 * its own new thread, so a slow or unreachable listener does not hold up the caller. A listener
 * whose delivery throws RemoteException is removed.
 */
package laser.juliette.rmiams.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import laser.juliette.rmiams.server.api.RemoteAMSEvent;
import laser.juliette.rmiams.server.api.RemoteListener;

class RemoteListenerManager {
	private RemoteListenerManager() { }
	
	static RemoteListenerManager getInstance() {
		return singleton;
	}
	
	synchronized void addRemoteListener(RemoteListener l) {
		listeners.add(l);
	}

	synchronized void removeRemoteListener(RemoteListener l) {
		listeners.remove(l);
	}

	/**
	 * Holding the lock keeps the list fixed during the loop; a removal from a delivery thread
	 * waits until the loop has finished.
	 */
	synchronized void fireEvent(RemoteAMSEvent e) {
		for ( RemoteListener l : listeners ) {
			new Thread() {
				public void run() {
					try {
						l.deliverEvent(e);
					} catch ( RemoteException _e ) {
						// dead listener
						removeRemoteListener(l);
					}
				}				
			}.start();
		}
	}

	/**
	 * Created once when the class loads; every caller shares this instance and its listener list.
	 */
	private static RemoteListenerManager singleton = new RemoteListenerManager();
	private List<RemoteListener> listeners = new ArrayList<RemoteListener>();
}
