package laser.juliette.interpreter;

import java.io.Serializable;
import java.util.Set;

import laser.juliette.ams.InterpreterAgendaItem;

/**
 * Interface to route events from StepMonitor to its parent
 */
public interface SMEventRouter extends Serializable
{
	/**
	 * the child's elaboration succeeded.
	 * @param child the child that was elaborated
	 */
	void childElaborationSucceeded(InterpreterAgendaItem child);
	
	/**
	 * our parent should check to see what we want done with our child.
	 * @param child the child whose elaboration failed
	 * @param throwables the throwables raised during elaboration
	 */
	
	public void childElaborationFailed(InterpreterAgendaItem child, Set<Serializable> throwables);

	/**
	 * the child was cancelled in the middle of elaboration, so we pretend
	 * that it elaborated fully, then was selected, then went into the
	 * DONE state.
	 * @param child the child that was cancelled
	 */
	void childElaborationCancelled(InterpreterAgendaItem child);
	/**
	 * notification from our child that it has been cancelled. This
	 * happens for several reasons: first, it was explicitly retracted
	 * for reelaboration.  Secondly, cancels outstanding from the 
	 * parent have reached it, so it is cancelled.  The former of the two
	 * requires that we go to PENDING and then call elaborate on our child
	 * after (optionally) choosing a new binding or selecting our own children.
	 * In the latter case, we can now move to our Done state, allowing our
	 * parent to execute its fill() method.
	 */
	void childCancelled(InterpreterAgendaItem child);
	
	/**
	 * a child is opting out of its registration because it knows
	 * (normally because it is optional) that it will never
	 * be posted, thus freeing up its parent to leave its fill()
	 * method.
	 */
	void childOptedOut(InterpreterAgendaItem child);	
	
	/**
	 * the child is starting its assigned step
	 * @param child the child instantiating
	 */
	void childStarted(InterpreterAgendaItem child);
	
	/**
	 * the child is finishing its work
	 * @param child the child finishing
	 */
	void childCompleted(InterpreterAgendaItem child);

	/**
	 * The step our parent sent us on has terminated in some abnormal fashion
	 * @param child the item which failed to finish
	 * @param throwables the list of throwables
	 */
	public void childTerminated (InterpreterAgendaItem child, Set<Serializable> throwables);
	
	/**
	 * ask own parent about whether the child
	 * can start now.
	 */
	public void childWantsPermissionToStart(InterpreterAgendaItem c);

}
