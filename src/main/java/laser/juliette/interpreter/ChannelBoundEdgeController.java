/*
 * Edge controller whose children are driven by values taken from a channel. A child is elaborated
 * only after a value has been taken, and that value becomes the child's cardinality-controlling
 * parameter. The channel object is found by name in the parent item or its ancestors at
 * construction. Children can't be optional or opt out, and elaboration stops at the upper bound or
 * when the channel gives nothing.
 */
package laser.juliette.interpreter;

import java.io.Serializable;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.UnknownParameter;
import laser.lj.ResolutionException;
import laser.lj.Step;

class ChannelBoundEdgeController extends NonUnitEdgeController {

	ChannelBoundEdgeController(ThreadGroup group,
				   Step stepToCopy,
				   InterpreterAgendaItem parent,
				   String channel) {
		super(group, stepToCopy, parent);
		this.channel = findChannel(channel);
		try {
		    // Names the parameter in which each child receives its taken value.
		    controller = stepToCopy.getCardinalityControllingParameter().getName();
		} catch (ResolutionException e) {
		    throw new RuntimeException("Trouble getting channel controller: " + e);
		}
	}

	protected boolean shouldBeOptional(InterpreterAgendaItem item) {
		return false;
	}

	void childOptedOut (InterpreterAgendaItem item) {
		throw new RuntimeException("illegal opting out");
	}

	synchronized void elaborateNextChild() {
		InterpreterAgendaItem child = instantiateChild(myStep());
		try {
		    child.createParameter(controller, pending);
		    // Clearing the consumed value makes the next take fetch a fresh one from the channel.
		    pending = null;
		} catch (AMSException e) {
		    throw new RuntimeException(e);
		}
                numElaborators++;
                mySubstepItems.add(child);
		elaborateAChild(child);
	}

	void elaborateChildren() {
	    // Each pass calls take through canElaborateMoreChildren, so the loop ends as soon as the
	    // channel yields null.
	    for (int i=0; isLessThanUpperBound(i) && canElaborateMoreChildren(); i++) {
		    elaborateNextChild();
	    }
	}

	boolean isDone() {
	    // Once the finished count is no longer below the upper bound, the edge is done whatever
	    // the channel still holds.
	    if (!isLessThanUpperBound(numFinishedItems()))
		    return true;
	    if (canElaborateMoreChildren())
		    return false;
	    if (unfinishedChildrenExist())
		    return false;
	    return true;
	}

	boolean canElaborateMoreChildren() {
	    if (!isLessThanUpperBound(numElaborators))
		return false;
	    if (take())
		return true;
	    return false;
	}

	private synchronized boolean take() {
	    // A value already pending is kept, so repeated checks take at most one value per child.
	    if (pending == null) {
		try {
		    pending = myParent.getRuntimeFactory().getObjectModel().createChannelService().take(channel);
		} catch (AMSException e) {
		    throw new RuntimeException(e);
		}
	    }
	    if (pending != null)
		return true;
	    return false;
	}

	private Serializable findChannel(String channel) {
	    InterpreterAgendaItem item;
	    try {
		// Walks from the parent up through its ancestors. UnknownParameter moves on to the next
		// one, and running past the root throws.
		for (item = myParent; item != null; item = item.getParentInterpreterAgendaItem())
		    try {
			return item.getParameter(channel);
		    } catch (UnknownParameter e) { }
	    } catch (AMSException f) {
		throw new RuntimeException(f);
	    }
	    throw new RuntimeException("Channel " + channel + " not found");
	}

	private Serializable channel;
	private Serializable pending;

	private String controller;
}
