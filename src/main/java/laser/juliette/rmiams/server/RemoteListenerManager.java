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

	synchronized void fireEvent(RemoteAMSEvent e) {
		for ( RemoteListener l : listeners ) {
			final RemoteListener finalRL = l;
			final RemoteAMSEvent finalEvt = e;
			new Thread() {
				public void run() {
					try {
						finalRL.deliverEvent(finalEvt);
					} catch ( RemoteException _e ) {
						// dead listener
						removeRemoteListener(finalRL);
					}
				}				
			}.start();
		}
	}

	private static RemoteListenerManager singleton = new RemoteListenerManager();
	private List<RemoteListener> listeners = new ArrayList<RemoteListener>();
}
