/*
 * Wraps one remote agenda item so the agent, the interpreter and the abort service each reach it
 * through their own interface. Each operation forwards to the remote item and rethrows a
 * RemoteException as an AMSException, while the declared exceptions such as IllegalTransition,
 * IllegalOperation, UnknownParameter and UnknownAnnotation pass through as thrown. Methods that
 * return related items wrap each in a new adapter, and equality and hashing follow the wrapped
 * item, so adapters made at different times for one remote item match in sets and maps.
 */
package laser.juliette.rmiams.client;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AbortServiceAgendaItem;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.IllegalTransition;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.UnknownAnnotation;
import laser.juliette.ams.UnknownParameter;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.runtime.RuntimeFactory;
import laser.lj.Step;

/**
 * The agent's, the interpreter's and the abort service's view of a remote agenda item.
 * Adapters are equal when they wrap the same item.
 */
public class AgendaItemAdapter implements AgendaItem, InterpreterAgendaItem, AbortServiceAgendaItem, Serializable {

	public AgendaItemAdapter(RemoteAgendaItem item) {
		this.item = item;
	}

	/**
	 * A root item has no parent, so null passes through instead of being wrapped; each call makes
	 * a new adapter, equal to earlier ones for the same parent.
	 */
	public InterpreterAgendaItem getParentInterpreterAgendaItem() throws AMSException {
		try {
			RemoteAgendaItem parent = item.getParent();
			return parent == null ? null : new AgendaItemAdapter(parent);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * Builds a new set on each call, so adding to or removing from it leaves the remote item's
	 * children unchanged.
	 */
	public Set<InterpreterAgendaItem> getChildren() throws AMSException {
		Set<InterpreterAgendaItem> children = new HashSet<InterpreterAgendaItem>();
		try {
			// Copying to an array walks the returned collection once; each element is cast to
			// RemoteAgendaItem before wrapping.
			for (Object child : item.getChildren().toArray())
				children.add(new AgendaItemAdapter((RemoteAgendaItem)child));
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
		return children;
	}

	public Step getStep() throws AMSException {
		try {
			return item.getStep();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public String getState() throws AMSException {
		try {
			return item.getState();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public Serializable getParameter(String id) throws UnknownParameter, AMSException {
		try {
			return item.getParameter(id);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * The map is returned as the remote call gives it, with no copy made here.
	 */
	public Map<String, Serializable> getParameters() throws AMSException {
		try {
			return item.getParameters();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void createParameter(String id, Serializable value) throws AMSException {
		try {
			item.createParameter(id, value);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public Serializable getAnnotation(String id) throws UnknownAnnotation, AMSException {
		try {
			return item.getAnnotation(id);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void createAnnotation(String id, Serializable value) throws AMSException {
		try {
			item.createAnnotation(id, value);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public RuntimeFactory getRuntimeFactory() throws AMSException {
		try {
			return item.getRuntimeFactory();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * The lifecycle calls from here on only forward; whether a transition is allowed is left to
	 * the remote item, and the adapter adds no checks or ordering of its own.
	 */
	public void start() throws IllegalTransition, AMSException {
		try {
			item.start();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void complete() throws IllegalTransition, AMSException {
		try {
			item.complete();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void makeOptional() throws IllegalOperation, AMSException {
		try {
			item.makeOptional();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void elaborateAsChild() throws IllegalOperation, AMSException {
		try {
			item.elaborateAsChild();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void elaborationSucceeded() throws IllegalOperation, AMSException {
		try {
			item.elaborationSucceeded();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * The set of exceptions is sent as given, with no check for null or empty.
	 */
	public void elaborationFailed(Set<Serializable> exceptions) throws IllegalOperation, AMSException {
		try {
			item.elaborationFailed(exceptions);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void finishStarting() throws IllegalTransition, AMSException {
		try {
			item.finishStarting();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void finishAsCompleted() throws IllegalTransition, AMSException {
		try {
			item.finishAsCompleted();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void interpreterTerminate(Set<Serializable> exceptions) throws IllegalTransition, AMSException {
		try {
			item.interpreterTerminate(exceptions);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void finishAsTerminated(Set<Serializable> exceptions) throws IllegalTransition, AMSException {
		try {
			item.finishAsTerminated(exceptions);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void finishOptingOut() throws IllegalTransition, AMSException {
		try {
			item.finishOptingOut();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void abort() throws IllegalTransition, AMSException {
		try {
			item.abort();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void interpreterTerminateAsAborted(Set<Serializable> exceptions) throws IllegalTransition, AMSException {
		try {
			item.interpreterTerminateAsAborted(exceptions);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void finishAsAborted(Set<Serializable> exceptions) throws IllegalTransition, AMSException {
		try {
			item.finishAsAborted(exceptions);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void retract() throws AMSException {
		try {
			item.retract();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void cancel() throws AMSException {
		try {
			item.cancel();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void timerExpired() throws AMSException {
		try {
			item.timerExpired();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void requestAbort() throws AMSException {
		try {
			item.requestAbort();
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * The resource callbacks below are how ResourceManager answers a request: reserveAgent passes
	 * the strategy "agent", identify passes the declaration's name, and acquire and release pass
	 * the strategy they were given.
	 */
	public void agentReservationSucceeded(String strategy, AgentResourceReservation reservation) throws AMSException {
		try {
			item.agentReservationSucceeded(strategy, reservation);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * reserveAgent sends a null request when the step names no agent.
	 */
	public void agentReservationFailed(String strategy, IdentifiedResource request) throws AMSException {
		try {
			item.agentReservationFailed(strategy, request);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void resourceIdentifySucceeded(String strategy, IdentifiedResource resource) throws AMSException {
		try {
			item.resourceIdentifySucceeded(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * identify sends the interface declaration itself here when no resource of its template passes
	 * the restriction.
	 */
	public void resourceIdentifyFailed(String strategy, Serializable declaration) throws AMSException {
		try {
			item.resourceIdentifyFailed(strategy, declaration);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void resourceAcquireSucceeded(String strategy, AcquiredResource resource) throws AMSException {
		try {
			item.resourceAcquireSucceeded(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * acquire calls this instead of resourceAcquireSucceeded when an ancestor of the item already
	 * holds the resource, leaving the ancestor as holder.
	 */
	public void shareSucceeded(String strategy, AcquiredResource resource) throws AMSException {
		try {
			item.shareSucceeded(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void resourceAcquireFailed(String strategy, IdentifiedResource resource) throws AMSException {
		try {
			item.resourceAcquireFailed(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	public void resourceReleaseSucceeded(String strategy, ReleasedResource resource) throws AMSException {
		try {
			item.resourceReleaseSucceeded(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * release calls this when the item is not the recorded holder, which includes an item that
	 * only shared the resource.
	 */
	public void resourceReleaseFailed(String strategy, AcquiredResource resource) throws AMSException {
		try {
			item.resourceReleaseFailed(strategy, resource);
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	/**
	 * Two adapters are equal exactly when their wrapped items are equal, which lets
	 * ResourceManager match a stored holder against parent adapters it creates later while
	 * climbing the tree; any non-adapter, null included, is unequal.
	 */
	public boolean equals(Object other) {
		return other instanceof AgendaItemAdapter && item.equals(((AgendaItemAdapter)other).item);
	}

	/**
	 * Hashing the wrapped item keeps hashCode consistent with equals, so adapters work as map keys
	 * and in the HashSet built by getChildren.
	 */
	public int hashCode() {
		return item.hashCode();
	}

	public String toString() {
		return "AgendaItemAdapter(" + item + ")";
	}

	/**
	 * Visible in the package so AgendaAdapter and AgendaItemFactory can unwrap an adapter and pass
	 * the remote item to server calls; final so equality and hash never change after construction.
	 */
	final RemoteAgendaItem item;
}
