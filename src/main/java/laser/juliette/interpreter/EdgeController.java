/*
 * Abstract base for the objects that decide how a parent interpreter item elaborates, posts,
 * retracts and cancels the children of one substep edge. Subclasses implement the decision
 * methods. This class supplies shared helpers: it instantiates children, reads their state through
 * the agenda manager wrapper and posts them to their agent's agenda. Retract, cancel and elaborate
 * each run on a separate InterpreterThread in the controller's thread group. Finished children are
 * tracked in one collection that numFinishedItems and itemIsFinished read.
 */
package laser.juliette.interpreter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaTransaction;
import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.IllegalTransition;
import laser.juliette.ams.InterpreterAgenda;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.InterpreterAgendaManager;
import laser.juliette.ams.UnknownParameter;
import laser.juliette.resource.AgentResourceReservation;
import laser.lj.Step;

abstract class EdgeController implements Serializable {

	abstract void elaborateChildren ();
	abstract void elaborateNextChild();
	abstract void elaborateTriggeredChild(Serializable trigger);

	abstract boolean elaborateRequestsOutstanding();

	abstract boolean isDone ();

	abstract boolean itemsExist ();
	abstract boolean canElaborateMoreChildren();
	abstract boolean shouldContinue();
	abstract boolean retractedChildrenExist();
	abstract boolean unfinishedChildrenAllPosted();
	abstract boolean unfinishedChildrenExist();
	abstract void selectChild(InterpreterAgendaItem substep);
	abstract boolean isSelected(InterpreterAgendaItem substep);
	abstract boolean unselectedChildrenExist();

	abstract void postUnselectedChildren(AgendaTransaction trans);
	abstract void postUnfinishedChildren(AgendaTransaction trans);

	abstract void retractUnselectedChildren();
	abstract void retractElaboratedChildren();
	abstract void retractPostedChildren();

	abstract void reelaborateUnselectedSubsteps();
	abstract void reelaborateRetractedSubsteps();

	abstract void cancelRetractedChildren();
	abstract void childCancelled (InterpreterAgendaItem item);
	abstract boolean cancelRequestsOutstanding();

	abstract void childOptedOut(InterpreterAgendaItem item);
	abstract void childElaborationSucceeded (InterpreterAgendaItem item);
	abstract void childElaborationFailed (InterpreterAgendaItem item);
	abstract void childElaborationCancelled (InterpreterAgendaItem item);
	abstract void childStarted(InterpreterAgendaItem item);

	/**
	 * Only the thread group is set here; myStep and myParent stay null until a subclass assigns
	 * them, and instantiateChild and myStep read them.
	 */
	EdgeController(ThreadGroup tg) {
		 group = tg; }

	protected Step myStep() { return myStep; }

     /**
      * Completed, terminated and retracted children all count as finished. The collection keeps
      * duplicates, so an item reported twice is counted twice.
      */
     void childCompleted(InterpreterAgendaItem item) {
		  finishedItems.add(item); }

	void childTerminated(InterpreterAgendaItem item) {
	    finishedItems.add(item); }

	void retractChild(InterpreterAgendaItem item) {
		 // The item is finished! We therefore add it as
		 // such, even while we're actually just
		 // retracting it.
		 finishedItems.add(item);
		 // Retraction runs on its own thread, so the caller isn't blocked. An AMSException is
		 // rethrown on that thread, not the caller's.
		 new InterpreterThread(group, "retract", item) {
			 public void run() {
				 try {
					 item.retract();
				 } catch (AMSException e) {
					 throw new RuntimeException("Can't retract sub-item " + e);
				 }
			 }
		 }.start();
	}

	void ignoreUnselectedChild(InterpreterAgendaItem item) { }

     /**
      * Creates a new agenda item copied from the given step under myParent; agenda errors become
      * unchecked exceptions.
      */
     protected InterpreterAgendaItem instantiateChild(Step stepToCopy) {
		  try {
			  return InterpreterAgendaManager.
				  getAgendaItemFactory().
				  instantiate(myParent, stepToCopy);
		  } catch (AMSException e) {
			  throw new RuntimeException ("Can't instantiate child: " + e);
		  }
	 }

     protected void cancelChild(InterpreterAgendaItem item) {
		 // Cancels on a new thread in the controller's group; failures surface only on that
		 // thread.
		 new InterpreterThread(group, "cancel", item) {
			 public void run() {
				 try {
					 item.cancel();
				 } catch (AMSException e) {
					 throw new RuntimeException("Can't elaborate sub-item " + e);
				 }
			 }
		 }.start();
	 }


     /**
      * Wraps the raw item to read the step it was instantiated from.
      */
     protected Step getStep(InterpreterAgendaItem item) {
		  try {
			  return InterpreterAgendaManager.
				  getAgendaManagerWrapperFactory().
				  wrapAsAgendaItem(item).getStep();
		  } catch (AMSException e) {
			  throw new RuntimeException ("Can't get step: " + e);
		  }
	 }

     protected void postChild(AgendaTransaction txn, InterpreterAgendaItem item) {
		  try {
			  // The destination is the agenda of the agent reservation held in the child's agent
			  // parameter.
			  AgentResourceReservation agent = (AgentResourceReservation)
			  InterpreterAgendaManager.
				  getAgendaManagerWrapperFactory().
				  wrapAsAgendaItem(item).getParameter("agent");
			  Reporter.report("child", Reporter.PROGRESS, "posting " + getStep(item) + " with agent " + agent);
			  InterpreterAgenda dest = agent.getAgenda();
			  // Posting goes through the caller's transaction, so it takes effect with that
			  // transaction's other steps.
			  txn.post(dest, item);
			  Reporter.report("child", Reporter.PROGRESS, "posted " + getStep(item));

		  } catch (AMSException e) {
			  // A missing agent parameter or an illegal state transition becomes an unchecked
			  // exception, like agenda errors.
			  throw new RuntimeException("postChild: " + e);
		  } catch (UnknownParameter e) {
			  throw new RuntimeException("postChild: " + e);
		  } catch (IllegalTransition e) {
			  throw new RuntimeException("postChild: " + e);
		  }
	 }

     protected void elaborateChildInNewThread(InterpreterAgendaItem item) {
		  // The caller returns before elaboration starts; results come back through the child
		  // callbacks.
		  new InterpreterThread(group, "elaborate", item) {
			  public void run() {
				  try {
					  item.elaborateAsChild();
				  } catch (AMSException e) {
					  throw new RuntimeException("Can't elaborate item " + e);
				  } catch (IllegalOperation e) {
					  throw new RuntimeException("Can't elaborate item " + e);
				  }
			  }
		  }.start();
	}

	/**
	 * Counts entries, not distinct items.
	 */
	protected int numFinishedItems() {
		 return finishedItems.size(); }

	protected boolean itemIsFinished(InterpreterAgendaItem item) {
		 return finishedItems.contains(item);
	}

	protected void setItemDone(InterpreterAgendaItem item) {
		 finishedItems.add(item);
	}

	/**
	 * Each state check compares the wrapped item's state string to one literal, so an item in
	 * posted is neither retracted nor terminated. Read errors become unchecked exceptions.
	 */
	protected boolean itemIsRetracted(InterpreterAgendaItem item) {
		try {
			return InterpreterAgendaManager.
				getAgendaManagerWrapperFactory().
				wrapAsAgendaItem(item).getState().equals("retracted");
		} catch (AMSException e) {
			throw new RuntimeException ("Can't get item state: " + e);
		}
	}

	protected boolean itemIsPosted(InterpreterAgendaItem item) {
		try {
			return InterpreterAgendaManager.
				getAgendaManagerWrapperFactory().
				wrapAsAgendaItem(item).getState().equals("posted");
		} catch (AMSException e) {
			throw new RuntimeException ("Can't get item state: " + e);
		}
	}

	protected boolean itemIsTerminated(InterpreterAgendaItem item) {
	    try {
		return InterpreterAgendaManager.
		    getAgendaManagerWrapperFactory().
		    wrapAsAgendaItem(item).getState().equals("terminated");
	    } catch (AMSException e) {
		throw new RuntimeException ("Can't get item state: " + e);
	    }
	}

	/**
	 * Both are assigned by subclasses; the base constructor leaves them null.
	 */
	protected Step myStep;
	protected InterpreterAgendaItem myParent;
	/**
	 * A Vector, whose methods are each synchronized, so additions from different threads don't
	 * corrupt it.
	 */
	private Collection<InterpreterAgendaItem> finishedItems =
		new Vector<InterpreterAgendaItem>();

	/**
	 * Group for every helper thread started here.
	 */
	private ThreadGroup group;
}
