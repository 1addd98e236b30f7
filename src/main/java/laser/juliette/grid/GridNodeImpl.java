/*
 * Remote node that runs each descriptor it receives with the class loader it was built with, so
 * agent classes resolve through that loader.
 */
package laser.juliette.grid;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import laser.juliette.grid.api.GridNode;

public class GridNodeImpl extends UnicastRemoteObject
			  implements GridNode {


	public void launch(AgentDescriptor descriptor) throws RuntimeException {
		descriptor.launch(loader);
	}

	public GridNodeImpl(ClassLoader loader) throws RemoteException {
		this.loader = loader;
	}

	private ClassLoader loader;
}
