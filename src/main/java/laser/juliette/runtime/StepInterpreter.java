/*
 * Defines the callbacks that one step's interpreter receives, in four groups. The first is
 * elaboration of its item, either as the process root or as a child. The second is the item's own
 * transitions and outside events such as timers, messages and abort requests. The third is notices
 * about each child item, and the fourth is the outcomes of resource and agent-reservation
 * requests. Every method is a void notification except isAllowedToStart, which asks the
 * interpreter a question. Each resource or reservation answer carries the strategy string first.
 */
package laser.juliette.runtime;

import java.io.Serializable;
import java.util.Set;

import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;

/**
 * Interprets the step of one item: the item reports its transitions, its children's events
 * and the answers of the resource manager here.
 */
public interface StepInterpreter {

	public void elaborateAsRoot(InterpreterAgendaItem item);
	public void elaborateAsChild(InterpreterAgendaItem item);
	/**
	 * A reservation answer passes the strategy along with either the reservation that was made or,
	 * on failure, the identified resource that was requested.
	 */
	public void agentReservationSucceeded(String strategy, AgentResourceReservation reservation);
	public void agentReservationFailed(String strategy, IdentifiedResource request);

	public void myItemPosting(InterpreterAgendaItem item);
	public void myItemStarting(InterpreterAgendaItem item);
	public void myItemCompleting(InterpreterAgendaItem item);
	/**
	 * Termination carries the set of exceptions the item ends with; the aborted form of
	 * termination below carries such a set too.
	 */
	public void myItemTerminating(InterpreterAgendaItem item, Set<Serializable> exceptions);
	public void myItemOptingOut(InterpreterAgendaItem item);
	public void myItemRetracted(InterpreterAgendaItem item);
	public void myItemAborting(InterpreterAgendaItem item);
	public void myItemTerminatingAsAborted(InterpreterAgendaItem item, Set<Serializable> exceptions);
	public void requestAbort();
	public void timerExpired(InterpreterAgendaItem item);
	public void messageDelivered(InterpreterAgendaItem item, Serializable message);

	/**
	 * The only query here: the interpreter answers whether the given child may start, so a false
	 * result lets it hold a child back.
	 */
	public boolean isAllowedToStart(InterpreterAgendaItem child);
	public void childElaborationSucceeded(InterpreterAgendaItem child);
	public void childElaborationFailed(InterpreterAgendaItem child, Set<Serializable> exceptions);
	public void childElaborationCancelled(InterpreterAgendaItem child);
	public void childStarted(InterpreterAgendaItem child);
	public void childCompleted(InterpreterAgendaItem child);
	public void childTerminated(InterpreterAgendaItem child, Set<Serializable> exceptions);
	public void childOptedOut(InterpreterAgendaItem child);
	public void childCancelled(InterpreterAgendaItem child);

	public void resourceIdentifySucceeded(String strategy, IdentifiedResource resource);
	public void resourceIdentifyFailed(String strategy, Serializable declaration);
	public void resourceAcquireSucceeded(String strategy, AcquiredResource resource);
	public void resourceShareSucceeded(String strategy, AcquiredResource resource);
	/**
	 * A failed acquire hands back the identified resource it was given, and a failed release hands
	 * back the acquired one, so each failure returns the input of the step that failed.
	 */
	public void resourceAcquireFailed(String strategy, IdentifiedResource resource);
	public void resourceReleaseSucceeded(String strategy, ReleasedResource resource);
	public void resourceReleaseFailed(String strategy, AcquiredResource resource);
	public void readCompleted(String strategy, Serializable declaration, boolean localOnly);
	public void takeCompleted(String strategy, Serializable declaration, boolean localOnly);
}
