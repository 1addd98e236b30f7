/*
 * Server-side remote agenda item that holds one step's lifecycle state, parameters, annotations,
 * exceptions and child items, and forwards lifecycle, resource and message events to a
 * StepInterpreter built for it. Transition methods check the current state string, change it
 * through setState (which broadcasts a RemoteAMSEvent), and record a timestamp and parameter
 * snapshot through saveHistory for settled states. They then call either the interpreter or the
 * parent item. A parent receives its children's changes through the child* methods and passes them
 * to its own interpreter. A typical run is initial, elaborate, postToAgenda to posted, start to
 * starting, finishStarting to started, complete to completing, and finishAsCompleted to completed.
 */
package laser.juliette.rmiams.server;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import laser.juliette.ams.IllegalOperation;
import laser.juliette.ams.IllegalTransition;
import laser.juliette.ams.UnknownAnnotation;
import laser.juliette.ams.UnknownParameter;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;
import laser.juliette.rmiams.client.AgendaItemAdapter;
import laser.juliette.rmiams.server.api.RemoteAMSEvent;
import laser.juliette.rmiams.server.api.RemoteAgenda;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.runtime.RuntimeFactory;
import laser.juliette.runtime.StepInterpreter;
import laser.lj.Step;

class RemoteAgendaItemImpl extends UnicastRemoteObject implements RemoteAgendaItem {
	public RemoteAgendaItemImpl(RemoteAgendaItem parent, Step step, int pid, RuntimeFactory runtime) throws RemoteException {
		super();
		this.parent = parent;
		this.step = step;
		this.pid = pid;
		this.runtime = runtime;
		// Field initializers run after super() and before this body, so every map and set already
		// exists if the interpreter calls back into this item through the adapter during
		// createInterpreter.
		interpreter = runtime.createInterpreter(new AgendaItemAdapter(this));
	}
	public void agentReservationFailed(String strat, IdentifiedResource req) throws RemoteException {
		interpreter.agentReservationFailed(strat, req);
	}
	public void agentReservationSucceeded(String strat, AgentResourceReservation stub) throws RemoteException {
		interpreter.agentReservationSucceeded(strat, stub);		
	}
	public Set<String> annotationNames() throws RemoteException {
		// The keys are copied into a new set before wrapping, so the caller gets a snapshot that
		// does not change when annotations are added or removed later.
		Set<String> s = new HashSet<String>();
		s.addAll(annotations.keySet());
		return Collections.unmodifiableSet(s);
	}
	public void abort() throws IllegalTransition, RemoteException {
		interpreter.myItemAborting(new AgendaItemAdapter(this));
	}
	public void cancel() throws RemoteException {
		// Cancelling does no state check and does not consult the interpreter; it only records the
		// state and tells the parent, if any.
		setState("cancelled");
		saveHistory("cancelled");
		if ( parent != null ) parent.childCancelled(this);
	}
	public void complete() throws IllegalTransition, RemoteException {
		// Completion is only allowed from started; the item then stays in completing until the
		// interpreter calls finishAsCompleted or finishAsTerminated.
		if ( !state.equals("started") )
			throw new IllegalTransition("Item state must be STARTED, is " + state);
		// The state is set before the interpreter is told, so a finish call made from inside
		// myItemCompleting already sees completing and passes its check.
		setState("completing");
		interpreter.myItemCompleting(new AgendaItemAdapter(this));
	}
	public void createAnnotation(String id, Serializable value) throws RemoteException {
		// Unlike setAnnotation, this adds a new name or silently overwrites an existing one.
		annotations.put(id,value);		
	}
	public void createParameter(String id, Serializable value) throws RemoteException {
		parameters.put(id,value);		
	}
	public void elaborateAsChild() throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		// Both elaborate methods require initial; elaborationSucceeded and elaborationCancelled
		// also leave the item in initial, so it can still be posted afterwards.
		interpreter.elaborateAsChild(new AgendaItemAdapter(this));
	}
	public void elaborateAsRoot() throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		interpreter.elaborateAsRoot(new AgendaItemAdapter(this));
	}
	public void elaborationFailed(Set<Serializable> e) throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		// Exceptions accumulate here rather than replacing earlier ones, and the parent receives
		// the whole accumulated set.
		exceptions.addAll(e);
		setState("terminated");
		saveHistory("terminated");
		if ( parent != null ) parent.childElaborationFailed(this,exceptions);
	}
	public void elaborationSucceeded() throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		if ( parent != null ) parent.childElaborationSucceeded(this);
	}
	public void elaborationCancelled() throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		if ( parent != null ) parent.childElaborationCancelled(this);
	}
	public void finishAsCompleted() throws IllegalTransition, RemoteException {
		if ( ! state.equals("completing") && !state.equals("terminating") )
			throw new IllegalTransition("Item state must be COMPLETING|TERMINATING, is " + state);
		// A completed item reports no exceptions, even if an earlier terminate added some.
		exceptions.clear();
		setState("completed");
		saveHistory("completed");
		if ( parent != null ) parent.childCompleted(this);
	}
	public void finishAsAborted(Set<Serializable> e) throws IllegalTransition, RemoteException {
		// This path has no state check, and it replaces the exceptions instead of adding to them;
		// the parent hears of it through childTerminated, as for a termination.
		exceptions.clear();
		exceptions.addAll(e);
		setState("aborted");
		saveHistory("aborted");
		if ( parent != null ) parent.childTerminated(this,exceptions);
	}
	public void finishAsTerminated(Set<Serializable> e) throws IllegalTransition, RemoteException {
		if ( ! state.equals("completing") && !state.equals("terminating") )
			throw new IllegalTransition("Item state must be COMPLETING|TERMINATING, is " + state);
		// The given set replaces what terminate or interpreterTerminate accumulated:
		// terminate({X}) followed by finishAsTerminated({Y}) leaves only {Y}.
		exceptions.clear();
		exceptions.addAll(e);
		setState("terminated");
		saveHistory("terminated");
		if ( parent != null ) parent.childTerminated(this,exceptions);
	}
	public void finishOptingOut() throws IllegalTransition, RemoteException {
		// Only optOut sets optingout, so this can follow only a successful optOut.
		if ( ! state.equals("optingout") )
			throw new IllegalTransition("Item state must be OPTING_OUT, is " + state);
		setState("optedout");
		saveHistory("optedout");
		if ( parent != null ) parent.childOptedOut(this);
	}
	public void finishStarting() throws IllegalTransition, RemoteException {
		if ( ! state.equals("starting") )
			throw new IllegalTransition("Item state must be STARTING, is " + state);
		setState("started");
		saveHistory("started");
		// The parent is told after the state change, so if its interpreter queries this item it
		// already reads started.
		if ( parent != null ) parent.childStarted(this);
	}
	public RemoteAgenda getAgenda() throws RemoteException {
		return agenda;
	}
	public Serializable getAnnotation(String id) throws UnknownAnnotation, RemoteException {
		if ( ! annotations.containsKey(id) )
			throw new UnknownAnnotation(id);
		return annotations.get(id);
	}
	public Set<RemoteAgendaItem> getChildren() throws RemoteException {
		// This is a read-only view of the live synchronized set, so it reflects children added or
		// removed later.
		return Collections.unmodifiableSet(children);
	}
	public Set<Serializable> getExceptions() throws RemoteException {
		return Collections.unmodifiableSet(exceptions);
	}
	public Serializable getParameter(String id) throws UnknownParameter, RemoteException {
		if ( ! parameters.containsKey(id) )
			throw new UnknownParameter(id);
		return parameters.get(id);
	}
	public int getParameterMode(String id) throws RemoteException {
		// This always throws; parameter modes are not kept on the server side.
		throw new UnsupportedOperationException("AgendaItem.getParameterMode() should be implemented by the client!");
	}
	public Map<String, Serializable> getParameters() throws RemoteException {
		return parameters;
	}
	public RemoteAgendaItem getParent() throws RemoteException {
		return parent;
	}
	public String getState() throws RemoteException {
		return state;
	}
	public Step getStep() throws RemoteException {
		return step;
	}
	public void interpreterTerminate(Set<Serializable> e) throws IllegalTransition, RemoteException {
		// Accepted from posted, starting, started or completing; for example, an item already in
		// terminating gets an IllegalTransition.
		if ( ! state.equals("posted") && ! state.equals("starting") && !state.equals("started") && !state.equals("completing") )
			throw new IllegalTransition("Item state must be POSTED..COMPLETING, is " + state);
		// The new exceptions are added to those already held, and the interpreter receives the
		// combined set.
		exceptions.addAll(e);
		setState("terminating");
		interpreter.myItemTerminating(new AgendaItemAdapter(this), exceptions);
	}
	public void interpreterTerminateAsAborted(Set<Serializable> e) throws IllegalTransition, RemoteException {
		if ( ! state.equals("posted") && ! state.equals("starting") && !state.equals("started") && !state.equals("completing") )
			throw new IllegalTransition("Cannot terminate as abort: Item state must be POSTED..COMPLETING, is " + state);
		exceptions.addAll(e);
		setState("aborting");
		interpreter.myItemTerminatingAsAborted(new AgendaItemAdapter(this), exceptions);
	}
	public boolean isOptional() throws RemoteException {
		return optional;
	}
	public void makeOptional() throws IllegalOperation, RemoteException {
		if ( ! state.equals("initial") )
			throw new IllegalOperation("Item state must be INITIAL, is " + state);
		// Optionality can only be set while initial, before posting, because optOut checks the
		// flag once the item is posted.
		optional = true;
	}
	public void messageReceived(Serializable msg) throws RemoteException {
		interpreter.messageDelivered(new AgendaItemAdapter(this), msg);
	}
	public void optOut() throws IllegalTransition, RemoteException {
		// Opting out needs both the posted state and the optional flag; the interpreter later ends
		// it with finishOptingOut.
		if ( ! state.equals("posted") )
			throw new IllegalTransition("Item state must be POSTED, is " + state);
		if ( ! optional )
			throw new IllegalTransition("Cannot opt-out, item is not optional");
		setState("optingout");
		interpreter.myItemOptingOut(new AgendaItemAdapter(this));
	}
	public Set<String> parameterNames() throws RemoteException {
		// The names are copied into a new set, as in annotationNames, so the result does not track
		// later changes.
		Set<String> s = new HashSet<String>();
		s.addAll(parameters.keySet());
		return Collections.unmodifiableSet(s);
	}
	public void removeAnnotation(String id) throws UnknownAnnotation, RemoteException {
		if ( annotations.containsKey(id) )
			annotations.remove(id);
		else throw new UnknownAnnotation(id);
	}
	public void resourceAcquireFailed(String strat, IdentifiedResource req) throws RemoteException {
		interpreter.resourceAcquireFailed(strat, req);
	}
	public void resourceAcquireSucceeded(String strat, AcquiredResource stub) throws RemoteException {
		interpreter.resourceAcquireSucceeded(strat, stub);
	}
	public void resourceIdentifyFailed(String strat, Serializable decl) throws RemoteException {
		interpreter.resourceIdentifyFailed(strat, decl);		
	}
	public void resourceIdentifySucceeded(String strat, IdentifiedResource req) throws RemoteException {
		interpreter.resourceIdentifySucceeded(strat, req);		
	}
	public void resourceReleaseFailed(String strat, AcquiredResource req) throws RemoteException {
		interpreter.resourceReleaseFailed(strat, req);
	}
	public void resourceReleaseSucceeded(String strat, ReleasedResource stub) throws RemoteException {
		interpreter.resourceReleaseSucceeded(strat, stub);		
	}
	public void shareSucceeded(String strat, AcquiredResource stub) throws RemoteException {
		interpreter.resourceShareSucceeded(strat,stub);
	}
	/**
	 * Retraction has no state check; the history is saved before the interpreter is told.
	 */
	public void retract() throws RemoteException {
		setState("retracted");
		saveHistory("retracted");
		interpreter.myItemRetracted(new AgendaItemAdapter(this));
	}
	public void setAnnotation(String id, Serializable v) throws UnknownAnnotation, RemoteException {
		if ( annotations.containsKey(id) )
			annotations.put(id,v);
		else throw new UnknownAnnotation(id);		
	}
	public void setParameter(String id, Serializable v) throws UnknownParameter, RemoteException {
		if ( parameters.containsKey(id) )
			parameters.put(id,v);
		else throw new UnknownParameter(id);		
	}
	public void setParameters(Map<String, Serializable> map) throws RemoteException {
		// Unlike setParameter, this accepts names not yet present and overwrites existing ones.
		parameters.putAll(map);		
	}
	public void start() throws IllegalTransition, RemoteException {
		if ( ! state.equals("posted") )
			throw new IllegalTransition("Item state must be POSTED, is " + state);
		// The parent's interpreter decides which sibling may start; the check comes before any
		// state change, so a refused item stays posted.
		if ( parent != null && ! parent.isAllowedToStart(this) ) {
			throw new IllegalTransition("Item lost start race, being retracted");
		}
		setState("starting");
		interpreter.myItemStarting(new AgendaItemAdapter(this));
	}
	public void terminate(Set<Serializable> e) throws IllegalTransition,	RemoteException {
		// Of the state strings this class sets, only started passes this check.
		if ( ! state.contains("started") )
			throw new IllegalTransition("Item state must be STARTED, is " + state);
		setState("terminating");
		exceptions.addAll(e);
		interpreter.myItemTerminating(new AgendaItemAdapter(this), exceptions);
	}
	public void timerExpired() throws RemoteException {
		interpreter.timerExpired(new AgendaItemAdapter(this));	
	}

	/**
	 * The parent records this child before the interpreter is told of the posting.
	 */
	public void postToAgenda(RemoteAgenda agenda) throws RemoteException {
		this.agenda = agenda;
		if ( this.parent != null )
			parent.addToChildren(this);
		interpreter.myItemPosting(new AgendaItemAdapter(this));
		// The state is assigned directly rather than through setState, so no RemoteAMSEvent is
		// fired for posted; it becomes posted only after myItemPosting returns.
		state = "posted";
		saveHistory("posted");
	}

	/**
	 * Taking the item off its agenda leaves its state and history unchanged.
	 */
	public void removeFromAgenda() throws RemoteException {
		agenda = null;
		if ( parent != null ) parent.removeFromChildren(this);
	}

	/**
	 * The child* methods are invoked by a child item's own transitions on its parent; each wraps
	 * the child in a fresh adapter for this item's interpreter.
	 */
	public void childCancelled(RemoteAgendaItem child) throws RemoteException {
		interpreter.childCancelled(new AgendaItemAdapter(child));
	}

	/**
	 * Aborted children are reported to the interpreter through childTerminated, the same callback
	 * that finishAsAborted triggers.
	 */
	public void childAborted(RemoteAgendaItem child, Set<Serializable> exceptions) throws RemoteException {
		interpreter.childTerminated(new AgendaItemAdapter(child),exceptions);
	}

	public void childElaborationFailed(RemoteAgendaItem child, Set<Serializable> exceptions) throws RemoteException {
		interpreter.childElaborationFailed(new AgendaItemAdapter(child),exceptions);
	}

	public void childElaborationSucceeded(RemoteAgendaItem child) throws RemoteException {
		interpreter.childElaborationSucceeded(new AgendaItemAdapter(child));
	}

	public void childElaborationCancelled(RemoteAgendaItem child) throws RemoteException {
		interpreter.childElaborationCancelled(new AgendaItemAdapter(child));
	}

	public void childCompleted(RemoteAgendaItem child) throws RemoteException {
		interpreter.childCompleted(new AgendaItemAdapter(child));
	}

	public void childTerminated(RemoteAgendaItem child, Set<Serializable> exceptions) throws RemoteException {
		interpreter.childTerminated(new AgendaItemAdapter(child),exceptions);
	}

	public void childOptedOut(RemoteAgendaItem child) throws RemoteException {
		interpreter.childOptedOut(new AgendaItemAdapter(child));
	}

	public void childStarted(RemoteAgendaItem child) throws RemoteException {
		interpreter.childStarted(new AgendaItemAdapter(child));
	}

	public boolean isAllowedToStart(RemoteAgendaItem child) throws RemoteException {
		// A child calls this on its parent from start(), and this item's interpreter gives the
		// answer.
		return interpreter.isAllowedToStart(new AgendaItemAdapter(child));		
	}

	public void addToChildren(RemoteAgendaItem child) throws RemoteException {
		children.add(child);
	}

	public void removeFromChildren(RemoteAgendaItem child) throws RemoteException {
		children.remove(child);
	}

	public Long getTimestampAt(String s) throws RemoteException {
		// The result is null for a state this item never recorded; entering the same state twice
		// keeps only the later time.
		return timestamps.get(s);
	}

	public Map<String, Serializable> getParametersAt(String s) throws RemoteException {
		// Same keying as getTimestampAt: null for an unrecorded state, and a repeated state holds
		// only its latest snapshot.
		return paramHistory.get(s);
	}

	public RuntimeFactory getRuntimeFactory() throws RemoteException {
		return runtime;
	}

	public void readCompleted(String strategy, Serializable decl, boolean localOnly) throws RemoteException {
		interpreter.readCompleted(strategy,decl,localOnly);
	}

	public void takeCompleted(String strategy, Serializable decl, boolean localOnly) throws RemoteException {
		interpreter.takeCompleted(strategy,decl,localOnly);
	}

	public void requestAbort() throws RemoteException {
		// Unlike abort, this passes no adapter and raises no IllegalTransition; the interpreter
		// decides how to act on the request.
		this.interpreter.requestAbort(); 
	}
	public int getPID() throws RemoteException {
		return pid;
	}	

	//--- Private
	private void setState(String newstate) {
		state = newstate;
		// Every state change made through here is broadcast with event type 0 and the new state
		// name; delivery to listeners happens on separate threads.
		RemoteListenerManager.getInstance().fireEvent(new RemoteAMSEvent(this, 0, newstate));
	}
	private void saveHistory(String state) {
		// Times come from the runtime's clock service rather than the system clock.
		Long timestamp = runtime.getClockService().getCurrentTime();
		timestamps.put(state,timestamp);
		// A copy of the parameters is stored, so later edits leave history intact: with {a=1} at
		// started and a later set of a to 2, getParametersAt("started") still gives a=1.
		paramHistory.put(state,new HashMap<String,Serializable>(parameters));
	}
	
	private RemoteAgendaItem parent;
	private Step step;
	private StepInterpreter interpreter = null;
	private int     pid;

	private Map<String,Serializable> annotations = Collections.synchronizedMap(new HashMap<String,Serializable>());
	private Set<RemoteAgendaItem> children = Collections.synchronizedSet(new HashSet<RemoteAgendaItem>());
	private Set<Serializable> exceptions = Collections.synchronizedSet(new HashSet<Serializable>());
	private Map<String,Serializable> parameters = Collections.synchronizedMap(new HashMap<String,Serializable>());
	private Map<String, Long> timestamps = Collections.synchronizedMap(new HashMap<String,Long>());
	private Map<String, Map<String,Serializable>> paramHistory = Collections.synchronizedMap(new HashMap<String,Map<String,Serializable>>());
	/**
	 * Every item begins in initial, the only state in which elaboration and makeOptional are
	 * accepted.
	 */
	private String state = "initial";
	private boolean optional = false;
	private RuntimeFactory runtime;
	private RemoteAgenda agenda;
}
