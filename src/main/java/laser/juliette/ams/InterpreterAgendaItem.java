/*
 * Declares what the interpreter, edge controllers and resource manager can ask of one item and the
 * callbacks that carry answers back. Navigation and parameters come first, then the elaboration
 * steps and state transitions, which throw IllegalOperation or IllegalTransition when the item's
 * state does not allow them, then the resource outcomes. Each resource callback carries the
 * strategy name of the request it answers.
 */
package laser.juliette.ams;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;
import laser.juliette.runtime.RuntimeFactory;

/**
 * An item of an agenda, as the interpreter, the edge controllers and the resource manager
 * see it: its transitions and the callbacks that answer the interpreter's requests.
 */
public interface InterpreterAgendaItem {

	public InterpreterAgendaItem getParentInterpreterAgendaItem() throws AMSException;
	/** The posted children that have not left their agendas. */
	public Set<InterpreterAgendaItem> getChildren() throws AMSException;
	/**
	 * Gives the services the interpreter uses for this item, such as its resource manager and
	 * clock service.
	 */
	public RuntimeFactory getRuntimeFactory() throws AMSException;

	public Serializable getParameter(String id) throws UnknownParameter, AMSException;
	public Map<String, Serializable> getParameters() throws AMSException;
	public void createParameter(String id, Serializable value) throws AMSException;

	/**
	 * The interpreter reports elaborationSucceeded or elaborationFailed once its agent reservation
	 * for the item has been answered.
	 */
	public void makeOptional() throws IllegalOperation, AMSException;
	public void elaborateAsChild() throws IllegalOperation, AMSException;
	public void elaborationSucceeded() throws IllegalOperation, AMSException;
	public void elaborationFailed(Set<Serializable> exceptions) throws IllegalOperation, AMSException;
	/**
	 * The interpreter calls this only after asking for every declared resource and seeing no
	 * failure.
	 */
	public void finishStarting() throws IllegalTransition, AMSException;
	public void complete() throws IllegalTransition, AMSException;
	public void finishAsCompleted() throws IllegalTransition, AMSException;
	/**
	 * The interpreter passes one-element sets such as DeadlineExpired or ResourceUnavailable, or
	 * the exceptions of a child whose end no handler took.
	 */
	public void interpreterTerminate(Set<Serializable> exceptions) throws IllegalTransition, AMSException;
	public void finishAsTerminated(Set<Serializable> exceptions) throws IllegalTransition, AMSException;
	public void finishOptingOut() throws IllegalTransition, AMSException;
	public void abort() throws IllegalTransition, AMSException;
	public void interpreterTerminateAsAborted(Set<Serializable> exceptions) throws IllegalTransition, AMSException;
	public void finishAsAborted(Set<Serializable> exceptions) throws IllegalTransition, AMSException;
	public void retract() throws AMSException;
	public void cancel() throws AMSException;
	/**
	 * Pairs with the timer the interpreter starts when a step with a positive deadline is posted.
	 */
	public void timerExpired() throws AMSException;

	/**
	 * The strategy is the parameter name under which the interpreter stores what the callback
	 * delivers, such as the agent reservation or the acquired resource's name.
	 */
	public void agentReservationSucceeded(String strategy, AgentResourceReservation reservation) throws AMSException;
	public void agentReservationFailed(String strategy, IdentifiedResource request) throws AMSException;
	public void resourceIdentifySucceeded(String strategy, IdentifiedResource resource) throws AMSException;
	public void resourceIdentifyFailed(String strategy, Serializable declaration) throws AMSException;
	public void resourceAcquireSucceeded(String strategy, AcquiredResource resource) throws AMSException;
	public void shareSucceeded(String strategy, AcquiredResource resource) throws AMSException;
	public void resourceAcquireFailed(String strategy, IdentifiedResource resource) throws AMSException;
	public void resourceReleaseSucceeded(String strategy, ReleasedResource resource) throws AMSException;
	public void resourceReleaseFailed(String strategy, AcquiredResource resource) throws AMSException;
}
