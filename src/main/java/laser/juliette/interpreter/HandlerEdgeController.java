/*
 * Edge controller for an exception-handler substep. Children are created only when a trigger
 * arrives, each carrying the trigger as an annotation, and the ordinary elaboration entry points
 * throw. Children are never optional and can't opt out.
 */
package laser.juliette.interpreter;

import java.io.Serializable;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.InterpreterAgendaManager;
import laser.lj.Step;

class HandlerEdgeController extends NonUnitEdgeController {

    HandlerEdgeController(ThreadGroup group,
			  Step stepToCopy,
			  InterpreterAgendaItem parent) {
	super(group, stepToCopy, parent);
    }

    void elaborateNextChild() {
	throw new RuntimeException("elaborating non-exception child from exception binding");
    }

    void elaborateChildren() {
	throw new RuntimeException("elaborating non-exception child from exception binding");
    }

    void elaborateTriggeredChild(Serializable trigger) {
	// Each trigger creates exactly one child, and the trigger is attached before elaboration
	// starts.
	InterpreterAgendaItem child = instantiateChild(myStep());
	setTriggerObject(child, trigger);
        numElaborators++;
        mySubstepItems.add(child);
        elaborateAChild(child);
    }

    private void setTriggerObject(InterpreterAgendaItem item, Serializable trigger) {
	try {
	    // Stored as the annotation laser.juliette.TriggerObject on the wrapped item.
	    InterpreterAgendaManager.
		getAgendaManagerWrapperFactory().
		wrapAsAgendaItem(item).
		createAnnotation("laser.juliette.TriggerObject", trigger);
	} catch (AMSException e) {
	    throw new RuntimeException("Trouble setting trigger object: " + e);
	}
    }

    protected boolean shouldBeOptional(InterpreterAgendaItem item) {
	return false;
    }

    void childOptedOut (InterpreterAgendaItem item) {
	throw new RuntimeException("illegal opting out");
    }

    boolean isDone() {
	// Done once the finished count reaches the number of children created. Before any trigger, 0
	// >= 0, so the edge already counts as done.
	if (numFinishedItems() >= mySubstepItems.size())
	    return true;
	return false;
    }

    boolean canElaborateMoreChildren() {
	// Handler children come only from triggers, so this check is never valid here.
	throw new RuntimeException("illegal child elaboration on exception binding");
    }
}
