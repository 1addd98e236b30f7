/*
 * Drives one agenda item through its life. Elaboration asks for an agent; when the reservation
 * answers, a root item is posted to the agent's agenda and a child reports success to its parent.
 * Starting asks for the declared resources and, once none has failed, finishes starting and begins
 * the fill for a step with substeps. The fill loops in drive, posting children in one transaction
 * per pass and sleeping until an event calls wake or 100 ms pass. Every end of the item runs
 * finish, which stops the fill, retracts posted children, releases acquired resources and removes
 * a posted item from its agent's agenda.
 */
package laser.juliette.interpreter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.AgendaTransaction;
import laser.juliette.ams.IllegalTransition;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.ams.InterpreterAgendaManager;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;
import laser.juliette.runtime.ResourceConstraint;
import laser.juliette.runtime.ResourceManager;
import laser.juliette.runtime.StepInterpreter;
import laser.lj.InterfaceDeclaration;
import laser.lj.Step;

/**
 * Interprets the step of one item. A started item whose step has substeps fills them in a
 * thread of its own, with one edge controller per substep, handler and reaction; the
 * children's events reach the controllers here and wake the fill.
 * Calls to other items are made without holding this interpreter's lock.
 */
public class Interpreter implements StepInterpreter {

	public Interpreter(InterpreterAgendaItem item) {
		this.item = item;
		try {
			// The step is read once through the agent's view; a failed read becomes an unchecked
			// exception, so a constructed interpreter always has its step.
			step = view(item).getStep();
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	/** The constraint that params hold under the declaration's name, or null for any resource. */
	public static ResourceConstraint getRestriction(Step step, Map<String, Serializable> params, InterfaceDeclaration decl) {
		// A value under the declaration's name that is not a ResourceConstraint, or no value at
		// all, gives null.
		Serializable restriction = params.get(decl.getName());
		return restriction instanceof ResourceConstraint ? (ResourceConstraint)restriction : null;
	}

	/** The child holds spec under name. */
	public static void setLocalRestriction(InterpreterAgendaItem child, String name, ResourceConstraint spec) {
		try {
			// The constraint is an ordinary parameter, so getRestriction finds it on the child
			// when name is the declaration's name.
			child.createParameter(name, spec);
		} catch (AMSException e) {
			throw new RuntimeException("Trouble setting restriction: " + e);
		}
	}

	// elaboration /////////////////////////////////////////////////////////////

	public void elaborateAsRoot(InterpreterAgendaItem item) {
		// Set before the agent is reserved, because agentReservationSucceeded reads it to choose
		// between posting and reporting to the parent.
		root = true;
		elaborateAsChild(item);
	}

	public void elaborateAsChild(InterpreterAgendaItem item) {
		try {
			// The reservation callbacks below handle the outcome.
			item.getRuntimeFactory().getResourceManager().reserveAgent(item, step.getAgent());
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public void agentReservationSucceeded(String strategy, AgentResourceReservation reservation) {
		// Kept so that finish can later remove the item from this agent's agenda.
		agent = reservation;
		try {
			item.createParameter(strategy, reservation);
			// A root has no parent to report to, so it goes straight onto the reserved agent's
			// agenda; a child tells its parent that elaboration succeeded.
			if (root)
				reservation.getAgenda().post(item);
			else
				item.elaborationSucceeded();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void agentReservationFailed(String strategy, IdentifiedResource request) {
		try {
			// The parent sees the single exception AgentUnavailable.
			item.elaborationFailed(exceptions("AgentUnavailable"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// the item's own transitions //////////////////////////////////////////////

	public void myItemPosting(InterpreterAgendaItem item) {
		// Recorded so that finish removes the item from an agenda only if it was posted.
		posted = true;
		try {
			// A deadline of zero or less starts no timer.
			if (step.getDeadline() > 0)
				item.getRuntimeFactory().getClockService().startTimer(item, step.getDeadline());
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public void timerExpired(InterpreterAgendaItem item) {
		try {
			String state = view(item).getState();
			// Only a posted or started item is terminated with DeadlineExpired; a timer that fires
			// after the item left those states does nothing.
			if (state.equals("posted") || state.equals("started"))
				item.interpreterTerminate(exceptions("DeadlineExpired"));
		} catch (IllegalTransition e) {
			// finished meanwhile
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	/** Identifies and acquires the declared resources, then starts; fills a step with substeps. */
	public void myItemStarting(InterpreterAgendaItem item) {
		try {
			ResourceManager resources = item.getRuntimeFactory().getResourceManager();
			// Declarations without a template are skipped, and once a failure callback sets
			// resourceFailed no further identification is asked for.
			for (InterfaceDeclaration decl : step.getInterfaceDeclarations())
				if (decl.getTemplate() != null && !resourceFailed)
					resources.identify(item, decl, getRestriction(step, item.getParameters(), decl));
			// Any failure ends the item with ResourceUnavailable before it finishes starting, so
			// no fill begins.
			if (resourceFailed) {
				item.interpreterTerminate(exceptions("ResourceUnavailable"));
				return;
			}
			item.finishStarting();
			// A step without substeps has no fill; its item only finishes starting and waits for a
			// complete from outside.
			if (!step.getSubsteps().isEmpty())
				startFill();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void myItemCompleting(InterpreterAgendaItem item) {
		try {
			// finish runs before the item's own transition, so the fill has stopped, children are
			// retracted and resources released before completion is reported.
			finish();
			item.finishAsCompleted();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void myItemTerminating(InterpreterAgendaItem item, Set<Serializable> exceptions) {
		try {
			// the item clears its own set before it adds these
			Set<Serializable> copy = new HashSet<Serializable>(exceptions);
			finish();
			item.finishAsTerminated(copy);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void myItemOptingOut(InterpreterAgendaItem item) {
		try {
			finish();
			item.finishOptingOut();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void myItemRetracted(InterpreterAgendaItem item) {
		try {
			// A retracted item makes no finishing transition of its own; only the cleanup runs.
			finish();
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public void myItemAborting(InterpreterAgendaItem item) {
		requestAbort();
	}

	public void myItemTerminatingAsAborted(InterpreterAgendaItem item, Set<Serializable> exceptions) {
		try {
			// Copied for the same reason as in myItemTerminating.
			Set<Serializable> copy = new HashSet<Serializable>(exceptions);
			finish();
			item.finishAsAborted(copy);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Aborts the unfinished children, then the item itself. */
	public void requestAbort() {
		synchronized (this) {
			// Stopping and waking the fill first makes drive return false instead of posting more
			// children while they are being aborted.
			filling = false;
			notifyAll();
		}
		try {
			// Each child's abort is requested before the item's own state is checked.
			for (InterpreterAgendaItem child : item.getChildren())
				child.abort();
			String state = view(item).getState();
			// Only these four unfinished states lead to termination as aborted; any other state
			// leaves the item as it is.
			if (state.equals("posted") || state.equals("starting") || state.equals("started") || state.equals("completing"))
				item.interpreterTerminateAsAborted(exceptions("ProcessAborted"));
		} catch (IllegalTransition e) {
			// finished meanwhile
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void messageDelivered(InterpreterAgendaItem item, Serializable message) {
		EdgeController reaction = reactions.get(message);
		// A reaction fires only while filling and only for a message it is registered under; any
		// other message is dropped.
		if (filling && reaction != null) {
			reaction.elaborateTriggeredChild(message);
			wake();
		}
	}

	// stops the fill, retracts posted children, releases resources and leaves the agenda
	private void finish() throws AMSException {
		// Retraction happens under the lock because the controllers are shared with the fill
		// thread.
		synchronized (this) {
			filling = false;
			notifyAll();
			for (EdgeController ec : controllers.values())
				if (ec.itemsExist())
					ec.retractPostedChildren();
		}
		// Releasing happens outside the lock, so calls to the resource manager are made without
		// holding this interpreter.
		ResourceManager resources = item.getRuntimeFactory().getResourceManager();
		for (Map.Entry<String, AcquiredResource> held : acquired.entrySet())
			resources.release(item, held.getKey(), held.getValue());
		// Cleared so that a later finish releases nothing a second time.
		acquired.clear();
		if (posted)
			agent.getAgenda().remove(item);
	}

	// resources ///////////////////////////////////////////////////////////////

	public void resourceIdentifySucceeded(String strategy, IdentifiedResource resource) {
		try {
			// An identified resource is acquired at once under the same strategy name.
			item.getRuntimeFactory().getResourceManager().acquire(item, strategy, resource);
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public void resourceIdentifyFailed(String strategy, Serializable declaration) {
		// Only recorded; myItemStarting reads it after asking for each identification.
		resourceFailed = true;
	}

	public void resourceAcquireSucceeded(String strategy, AcquiredResource resource) {
		// Only acquired resources are kept for release; a resource that reaches only
		// resourceShareSucceeded gets its parameter but is not released by finish.
		acquired.put(strategy, resource);
		resourceShareSucceeded(strategy, resource);
	}

	public void resourceShareSucceeded(String strategy, AcquiredResource resource) {
		try {
			// The parameter holds the resource's name, not the resource itself.
			item.createParameter(strategy, resource.getName());
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	public void resourceAcquireFailed(String strategy, IdentifiedResource resource) {
		resourceFailed = true;
	}

	public void resourceReleaseSucceeded(String strategy, ReleasedResource resource) {
	}

	public void resourceReleaseFailed(String strategy, AcquiredResource resource) {
	}

	public synchronized void readCompleted(String strategy, Serializable declaration, boolean localOnly) {
		// Reads and takes only wake the fill so that it checks its edges again.
		wake();
	}

	public synchronized void takeCompleted(String strategy, Serializable declaration, boolean localOnly) {
		wake();
	}

	// children's events ///////////////////////////////////////////////////////

	/** A choice lets the first child that asks start, and refuses the others. */
	public synchronized boolean isAllowedToStart(InterpreterAgendaItem child) {
		// A step that is not a choice lets every child start.
		if (!step.getKind().equals("choice"))
			return true;
		// The first child to ask is remembered; any later caller gets true only if it is that same
		// child.
		if (chosen == null)
			chosen = child;
		return chosen.equals(child);
	}

	public synchronized void childElaborationSucceeded(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null)
			ec.childElaborationSucceeded(child);
	}

	/**
	 * The set is copied before locking; the controller records the failure under the lock, and
	 * only an unhandled failure terminates the item, outside the lock, since terminate calls the
	 * item.
	 */
	public void childElaborationFailed(InterpreterAgendaItem child, Set<Serializable> exceptions) {
		Set<Serializable> copy = new HashSet<Serializable>(exceptions);
		synchronized (this) {
			EdgeController ec = route(child);
			if (ec != null)
				ec.childElaborationFailed(child);
			if (handled(copy))
				return;
		}
		terminate(copy);
	}

	public synchronized void childElaborationCancelled(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null)
			ec.childElaborationCancelled(child);
	}

	public synchronized void childStarted(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null) {
			ec.childStarted(child);
			// In a choice the first child to start becomes selected, which makes drive retract the
			// other children on its next pass.
			if (step.getKind().equals("choice")) {
				ec.selectChild(child);
				selected = true;
			}
		}
	}

	public synchronized void childCompleted(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null)
			ec.childCompleted(child);
	}

	public void childTerminated(InterpreterAgendaItem child, Set<Serializable> exceptions) {
		Set<Serializable> copy = new HashSet<Serializable>(exceptions);
		synchronized (this) {
			EdgeController ec = route(child);
			if (ec != null)
				ec.childTerminated(child);
			if (handled(copy))
				return;
		}
		terminate(copy);
	}

	public synchronized void childOptedOut(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null)
			ec.childOptedOut(child);
	}

	public synchronized void childCancelled(InterpreterAgendaItem child) {
		EdgeController ec = route(child);
		if (ec != null)
			ec.childCancelled(child);
	}

	/**
	 * A handler that names one of the exceptions runs as a triggered child. Otherwise the fill
	 * stops, so that it does not complete the item that is to terminate; returns false then.
	 * Called holding the lock, in the same block that records the child's end.
	 */
	private boolean handled(Set<Serializable> exceptions) {
		// With no fill running, the end is treated as handled and the item is not terminated from
		// here.
		if (!filling)
			return true;
		// One handler at most is triggered per event: the first exception in the set's iteration
		// order that has one, so {Timeout, Bad} with a handler only for Bad triggers that handler.
		for (Serializable exception : exceptions) {
			EdgeController handler = handlers.get(exception);
			if (handler != null) {
				handler.elaborateTriggeredChild(exception);
				return true;
			}
		}
		filling = false;
		return false;
	}

	private void terminate(Set<Serializable> exceptions) {
		try {
			item.interpreterTerminate(exceptions);
		} catch (IllegalTransition e) {
			// finished meanwhile
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	// the controller of the child's edge; wakes the fill
	private EdgeController route(InterpreterAgendaItem child) {
		// Every routed event counts as a change, even when no controller matches the child.
		wake();
		try {
			// Controllers are looked up by the child's step, so every child of one substep reaches
			// the same controller.
			return controllers.get(view(child).getStep());
		} catch (AMSException e) {
			throw new RuntimeException(e);
		}
	}

	private void wake() {
		// changed lets drive skip its wait when an event arrived while it was not waiting.
		changed = true;
		notifyAll();
	}

	// the fill ////////////////////////////////////////////////////////////////

	private void startFill() {
		// The controllers and the fill thread share the caller's thread group.
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		synchronized (this) {
			filling = true;
			for (Step substep : step.getSubsteps()) {
				EdgeController ec;
				// A channel wins over a controlling resource, which wins over cardinality; exactly
				// one and bounded gives a unit controller, and anything else, such as 0..1 or
				// 1..unbounded, a non-unit one.
				if (substep.getChannel() != null)
					ec = new ChannelBoundEdgeController(group, substep, item, substep.getChannel());
				else if (substep.getControllingResource() != null)
					ec = new ResourceBoundEdgeController(group, substep, item, substep.getControllingResource());
				else if (substep.getMinimumCardinality() == 1 && substep.getMaximumCardinality() == 1 && !substep.isUnbounded())
					ec = new UnitEdgeController(group, substep, item);
				else
					ec = new NonUnitEdgeController(group, substep, item);
				controllers.put(substep, ec);
				substeps.add(ec);
			}
			// Handlers and reactions become triggered controllers, which drive runs alongside
			// whatever edges it is given.
			for (Map.Entry<String, Step> handler : step.getHandlers().entrySet())
				handlers.put(handler.getKey(), triggeredController(group, handler.getValue()));
			for (Map.Entry<String, Step> reaction : step.getReactions().entrySet())
				reactions.put(reaction.getKey(), triggeredController(group, reaction.getValue()));
		}
		// The thread starts after the lock is released, and fill takes the lock itself when it
		// needs it.
		new InterpreterThread(group, "fill " + step, item) {
			public void run() {
				fill();
			}
		}.start();
	}

	private EdgeController triggeredController(ThreadGroup group, Step handler) {
		EdgeController ec = new HandlerEdgeController(group, handler, item);
		// Registered among the controllers as well, so events from triggered children are routed
		// to it.
		controllers.put(handler, ec);
		triggered.add(ec);
		return ec;
	}

	// sequential: one substep after another; parallel and choice: all at once
	private void fill() {
		try {
			boolean going = true;
			// A sequential step drives each substep alone, in order; once one returns false, the
			// && skips driving the rest.
			if (step.getKind().equals("sequential")) {
				for (EdgeController ec : substeps)
					going = going && drive(Collections.singletonList(ec));
			} else {
				going = drive(substeps);
			}
			// The item completes only when every driven edge finished while the fill was still on.
			if (going)
				item.complete();
		} catch (Exception e) {
			// Failures after the fill was stopped come from the item finishing and are dropped.
			if (filling)
				throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the edges, and the triggered children, until all are done. Returns false when the
	 * item finished otherwise.
	 */
	private boolean drive(List<EdgeController> edges) throws AMSException, InterruptedException {
		synchronized (this) {
			// Each edge elaborates its first children before the loop begins.
			for (EdgeController ec : edges)
				ec.elaborateChildren();
		}
		while (true) {
			// A new transaction each pass; its posts are made after the lock is released.
			AgendaTransaction transaction = new AgendaTransaction();
			boolean done = true;
			synchronized (this) {
				if (!filling)
					return false;
				// In a choice, unselected children are retracted only once, on the first pass
				// after a child started.
				if (selected && !retracting) {
					retracting = true;
					for (EdgeController ec : substeps)
						ec.retractUnselectedChildren();
				}
				List<EdgeController> active = new ArrayList<EdgeController>(edges);
				active.addAll(triggered);
				boolean outstanding = false;
				for (EdgeController ec : active) {
					// cancelled.add returns true only the first time, so each controller cancels
					// its retracted children once.
					if (retracting && ec.itemsExist() && ec.retractedChildrenExist() && cancelled.add(ec))
						ec.cancelRetractedChildren();
					outstanding = outstanding || ec.elaborateRequestsOutstanding() || ec.cancelRequestsOutstanding();
				}
				// While any elaboration or cancellation is pending, nothing is posted on this
				// pass, so children elaborated together are posted together.
				if (outstanding)
					done = false;
				// the children elaborated so far are posted together
				else for (EdgeController ec : active) {
					// Non-unit edges post what is elaborated on each pass; a unit edge posts its
					// unfinished children only on the first pass that reaches it, as postedUnits
					// records.
					if (ec instanceof NonUnitEdgeController)
						((NonUnitEdgeController)ec).postElaboratedChildren(transaction);
					else if (postedUnits.add(ec))
						ec.postUnfinishedChildren(transaction);
					if (ec.isDone())
						continue;
					done = false;
					// Only the driven edges, not triggered ones, elaborate a next child, and only
					// when none of theirs is unfinished and more are allowed.
					if (edges.contains(ec) && !ec.unfinishedChildrenExist() && ec.canElaborateMoreChildren())
						ec.elaborateNextChild();
				}
			}
			// Committed outside the lock, since posting calls other agendas.
			transaction.commit();
			if (done)
				return true;
			synchronized (this) {
				// Waits at most 100 ms, and not at all if an event arrived since the last check;
				// changed is reset either way.
				if (filling && !changed)
					wait(100);
				changed = false;
			}
		}
	}

	// helpers /////////////////////////////////////////////////////////////////

	private static AgendaItem view(InterpreterAgendaItem item) {
		// Every view goes through the shared wrapper factory; the agent's view supplies the state
		// and step.
		return InterpreterAgendaManager.getAgendaManagerWrapperFactory().wrapAsAgendaItem(item);
	}

	/**
	 * A one-element mutable set, such as {"DeadlineExpired"}, handed to the item's transitions.
	 */
	private static Set<Serializable> exceptions(String exception) {
		Set<Serializable> exceptions = new HashSet<Serializable>();
		exceptions.add(exception);
		return exceptions;
	}

	private final InterpreterAgendaItem item;
	private final Step step;
	private boolean root;
	private boolean posted;
	private AgentResourceReservation agent;
	private boolean resourceFailed;
	private Map<String, AcquiredResource> acquired = new HashMap<String, AcquiredResource>();

	/**
	 * Volatile because fill reads it outside the lock when deciding whether to rethrow.
	 */
	private volatile boolean filling;
	private boolean changed;
	private EdgeControllerMap controllers = new EdgeControllerMap();
	private List<EdgeController> substeps = new ArrayList<EdgeController>();
	private List<EdgeController> triggered = new ArrayList<EdgeController>();
	private Map<String, EdgeController> handlers = new HashMap<String, EdgeController>();
	private Map<String, EdgeController> reactions = new HashMap<String, EdgeController>();
	/**
	 * The unit edges whose unfinished children have already been posted.
	 */
	private Set<EdgeController> postedUnits = new HashSet<EdgeController>();

	// a choice: the child allowed to start, whether it started, and the retraction of the others
	private InterpreterAgendaItem chosen;
	private boolean selected;
	private boolean retracting;
	private Set<EdgeController> cancelled = new HashSet<EdgeController>();
}
