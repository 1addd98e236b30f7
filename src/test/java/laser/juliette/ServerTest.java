/*
 * Checks the basic behaviour of the process server through its RMI API. It covers running a
 * one-step process, an unknown jul name, a step with no agent, an illegal transition, the status
 * listing, abort, remote listeners and the history kept per state. It also holds set, which the
 * other test classes import to build the sets their assertions compare.
 */
package laser.juliette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.juliette.ams.IllegalTransition;
import laser.juliette.rmiams.aborter.ProcessAborter;
import laser.juliette.rmiams.client.ProcessInvocationException;
import laser.juliette.rmiams.server.api.ProcessStatus;
import laser.juliette.rmiams.server.api.RemoteAMSEvent;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.rmiams.server.api.RemoteListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		// Nobody names no agent, so its elaboration fails.
		String module = "<module><step name='Hello' agent='alice' export='true'/><step name='Nobody' export='true'/></module>";
		Run.deploy("demo", "Hello", module);
		Run.deploy("nobody", "Nobody", module);
	}

	@Test
	public void runsAOneStepProcess() throws Exception {
		Map<String, Serializable> parameters = new HashMap<String, Serializable>();
		parameters.put("who", "ann");
		Run run = new Run("demo", parameters);
		RemoteAgendaItem hello = run.await("alice", "Hello");
		hello.start();
		hello.complete();
		assertEquals("completed", hello.getState());
		// A completed item no longer appears among alice's posted items.
		assertTrue(run.posted("alice", "Hello").isEmpty());
		// The item is annotated with the name of the jul it came from, and a parameter given at
		// creation can be read from it.
		assertEquals("demo", hello.getAnnotation("julname"));
		assertEquals("ann", hello.getParameter("who"));
		run.await("completed");
	}

	@Test(expected = ProcessInvocationException.class)
	public void unknownJul() throws Exception {
		// No jul of that name was deployed, so creating its starter throws.
		Run.server().createProcessStarter("unknown", null);
	}

	@Test
	public void stepWithNoAgentFailsElaboration() throws Exception {
		Run run = new Run("nobody", null);
		run.await("terminated");
		// The run ends terminated, with AgentUnavailable as the root's exception.
		assertEquals(set("AgentUnavailable"), run.root().getExceptions());
	}

	@Test
	public void terminatesWithExceptionsAndRefusesCompletingBeforeStart() throws Exception {
		RemoteAgendaItem hello = new Run("demo", null).await("alice", "Hello");
		try {
			// A posted item must be started before it can complete.
			hello.complete();
			fail("completed before start");
		} catch (IllegalTransition e) {
		}
		hello.start();
		hello.terminate(set("late"));
		assertEquals("terminated", hello.getState());
		assertEquals(set("late"), hello.getExceptions());
	}

	@Test
	public void statusListsEachProcess() throws Exception {
		Run run = new Run("demo", null);
		List<String> listed = new ArrayList<String>();
		for (ProcessStatus status : Run.ams.getProcessStatus())
			listed.add(status.getPid() + " " + status.getJulName() + " " + status.getState());
		// Before its item starts, the new process is listed in the posted state.
		assertTrue(listed.contains(run.pid + " demo posted"));
	}

	@Test
	public void abortsARunningProcess() throws Exception {
		Run run = new Run("demo", null);
		RemoteAgendaItem hello = run.await("alice", "Hello");
		hello.start();
		new ProcessAborter().abortProcess(run.pid);
		run.await("aborted");
		assertEquals("aborted", hello.getState());
		assertEquals(null, hello.getAgenda());
	}

	@Test
	public void listenerReceivesPostedStateChangeAndRemovedEvents() throws Exception {
		final List<RemoteAMSEvent> events = Collections.synchronizedList(new ArrayList<RemoteAMSEvent>());
		RemoteListener listener = new RemoteListener() {
			public void deliverEvent(RemoteAMSEvent event) throws RemoteException {
				events.add(event);
			}
		};
		// Exported so the server can call deliverEvent back over RMI.
		UnicastRemoteObject.exportObject(listener, 0);
		Run.server().addRemoteListener(listener);
		try {
			RemoteAgendaItem hello = new Run("demo", null).await("alice", "Hello");
			Run.work(hello);
			Set<String> seen = new HashSet<String>();
			// Polls for up to about 5 seconds until all three kinds of event have been seen.
			for (int i = 0; i < 100 && seen.size() < 3; i++) {
				Thread.sleep(50);
				// Iterating a synchronized list needs its lock held, or the listener's adds could
				// run during the loop.
				synchronized (events) {
					for (RemoteAMSEvent event : events) {
						// The test reads type 1 as an item posted, with the item as value; type 0
						// as a state change, with the item as source and the new state as value;
						// and type 2 as an item removed.
						if (event.getType() == 1 && hello.equals(event.getValue()))
							seen.add("posted");
						if (event.getType() == 0 && hello.equals(event.getSource()) && "completed".equals(event.getValue()))
							seen.add("completed");
						if (event.getType() == 2 && hello.equals(event.getValue()))
							seen.add("removed");
					}
				}
			}
			assertEquals(set("posted", "completed", "removed"), seen);
		} finally {
			// Removed in finally, so later tests are not delivered to this listener.
			Run.ams.removeRemoteListener(listener);
		}
	}

	@Test
	public void historyKeepsParametersAndTimeAtEachState() throws Exception {
		long before = System.currentTimeMillis();
		Map<String, Serializable> parameters = new HashMap<String, Serializable>();
		parameters.put("who", "ann");
		RemoteAgendaItem hello = new Run("demo", parameters).await("alice", "Hello");
		hello.setParameter("who", "bob");
		// Changing a parameter leaves the values recorded at posting untouched.
		assertEquals("ann", hello.getParametersAt("posted").get("who"));
		assertEquals("bob", hello.getParameter("who"));
		long posted = hello.getTimestampAt("posted");
		// The posting time falls between the test's start and now.
		assertTrue(before <= posted && posted <= System.currentTimeMillis());
	}

	/**
	 * Package-visible and static so the other test classes can import it.
	 */
	static Set<Serializable> set(String... values) {
		Set<Serializable> set = new HashSet<Serializable>();
		Collections.addAll(set, values);
		return set;
	}
}
