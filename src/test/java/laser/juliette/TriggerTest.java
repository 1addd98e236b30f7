/*
 * Tests step kinds and triggers that change how a run proceeds: a choice between children,
 * exception handlers, a handler for a failed elaboration, a message reaction and a deadline. Each
 * entry step is packaged as a jul named by its lowercase name. Items are worked from the test in
 * the role of their agents.
 */
package laser.juliette;

import static laser.juliette.ServerTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import laser.juliette.ams.IllegalTransition;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class TriggerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		// Guarded handles late with Apologize, and Fallback handles Nobody's AgentUnavailable the
		// same way; Reacting runs Refund on a cancel message; Quick has a 500 ms deadline.
		String module = "<module>"
				+ "<step name='Pick' kind='choice' agent='alice' export='true'><substep ref='Ship'/><substep ref='Carry'/></step>"
				+ "<step name='Ship' agent='bob'/><step name='Carry' agent='carol'/>"
				+ "<step name='Guarded' agent='alice' export='true'><substep ref='Ship'/>"
				+ "<handler exception='late' ref='Apologize'/></step>"
				+ "<step name='Fallback' agent='alice' export='true'><substep ref='Nobody'/>"
				+ "<handler exception='AgentUnavailable' ref='Apologize'/></step>"
				+ "<step name='Nobody'/><step name='Apologize' agent='alice'/>"
				+ "<step name='Reacting' agent='alice' export='true'><substep ref='Ship'/>"
				+ "<reaction message='cancel' ref='Refund'/></step>"
				+ "<step name='Refund' agent='carol'/>"
				+ "<step name='Quick' agent='bob' deadline='500' export='true'/>"
				+ "</module>";
		for (String entry : new String[] { "Pick", "Guarded", "Fallback", "Reacting", "Quick" })
			Run.deploy(entry.toLowerCase(), entry, module);
	}

	@Test
	public void choiceStartsTheFirstChildAndCancelsTheOthers() throws Exception {
		Run run = new Run("pick", null);
		run.await("alice", "Pick").start();
		RemoteAgendaItem ship = run.await("bob", "Ship");
		RemoteAgendaItem carry = run.await("carol", "Carry");
		ship.start();
		try {
			// Once Ship has started, the choice refuses a start for Carry and then cancels it.
			carry.start();
			fail("both children of a choice started");
		} catch (IllegalTransition e) {
		}
		Run.awaitState(carry, "cancelled");
		assertEquals(null, carry.getAgenda());
		// With Ship started the run goes on, and completing Ship completes it.
		assertEquals("started", run.state());
		ship.complete();
		run.await("completed");
	}

	@Test
	public void handlerRunsForTheExceptionItNames() throws Exception {
		Run run = shipTerminated("late");
		RemoteAgendaItem apologize = run.await("alice", "Apologize");
		// The handler item carries the triggering exception as an annotation, and the run stays
		// started while the handler runs.
		assertEquals("late", apologize.getAnnotation("laser.juliette.TriggerObject"));
		assertEquals("started", run.state());
		Run.work(apologize);
		run.await("completed");
	}

	@Test
	public void exceptionWithoutHandlerTerminatesTheRoot() throws Exception {
		// lost has no handler, so the root ends terminated with it.
		Run run = shipTerminated("lost");
		run.await("terminated");
		assertEquals(set("lost"), run.root().getExceptions());
	}

	private static Run shipTerminated(String exception) throws Exception {
		Run run = new Run("guarded", null);
		run.await("alice", "Guarded").start();
		RemoteAgendaItem ship = run.await("bob", "Ship");
		ship.start();
		ship.terminate(set(exception));
		return run;
	}

	@Test
	public void handlerRunsForAFailedElaboration() throws Exception {
		Run run = new Run("fallback", null);
		run.await("alice", "Fallback").start();
		// Nobody has no agent, and the handler turns its failed elaboration into an Apologize
		// item.
		Run.work(run.await("alice", "Apologize"));
		run.await("completed");
	}

	@Test
	public void reactionRunsForItsMessageBeforeTheStepCompletes() throws Exception {
		Run run = new Run("reacting", null);
		RemoteAgendaItem reacting = run.await("alice", "Reacting");
		reacting.start();
		RemoteAgendaItem ship = run.await("bob", "Ship");
		reacting.messageReceived("cancel");
		RemoteAgendaItem refund = run.await("carol", "Refund");
		Run.work(ship);
		// Ship is done, but the run still waits for the Refund that the message started.
		Thread.sleep(200);
		assertEquals("started", run.state());
		Run.work(refund);
		run.await("completed");
	}

	@Test
	public void deadlineTerminatesAnItemLeftUntouched() throws Exception {
		Run late = new Run("quick", null);
		// Both runs wait on bob's Quick, and only inTime's item is worked before the 500 ms
		// deadline.
		Run inTime = new Run("quick", null);
		Run.work(inTime.await("bob", "Quick"));
		late.await("terminated");
		assertEquals(set("DeadlineExpired"), late.root().getExceptions());
		// Waiting past the deadline shows that it does not touch an item that has already
		// completed.
		Thread.sleep(500);
		assertEquals("completed", inTime.state());
	}
}
