/*
 * Runs the nested steps of MODULE, which GridTest also reuses, through the server, and works each
 * posted item from the test as its agent would. The tests cover sequencing, parallel children,
 * substep cardinality, a stray cancellation notice, exception propagation and abort.
 * cutAndSewPosted brings a run to the point where both children of Work are posted.
 */
package laser.juliette;

import static laser.juliette.ServerTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import laser.juliette.ams.IllegalTransition;
import laser.juliette.ams.filter.StateFilter;
import laser.juliette.rmiams.aborter.ProcessAborter;
import laser.juliette.rmiams.server.AMSService;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class NestedTest {

	/**
	 * Order runs Check, then Work, then zero to two Extra; Work runs Cut and Sew in parallel;
	 * Twice needs exactly two Cut; Many needs at least one Extra and has no upper bound.
	 */
	static final String MODULE = "<module>"
			+ "<step name='Order' agent='alice' export='true'>"
			+ "<substep ref='Check'/><substep ref='Work'/><substep ref='Extra' min='0' max='2'/></step>"
			+ "<step name='Check' agent='bob'/>"
			+ "<step name='Work' kind='parallel' agent='alice'><substep ref='Cut'/><substep ref='Sew'/></step>"
			+ "<step name='Cut' agent='bob'/><step name='Sew' agent='carol'/><step name='Extra' agent='bob'/>"
			+ "<step name='Twice' agent='alice' export='true'><substep ref='Cut' min='2' max='2'/></step>"
			+ "<step name='Many' agent='alice' export='true'><substep ref='Extra' min='1' max='*'/></step>"
			+ "</module>";

	@BeforeClass
	public static void deploy() throws Exception {
		Run.deploy("order", "Order", MODULE);
		Run.deploy("twice", "Twice", MODULE);
		Run.deploy("many", "Many", MODULE);
	}

	@Test
	public void runsSequentialParallelAndOptionalSubsteps() throws Exception {
		Run run = new Run("order", null);
		run.await("alice", "Order").start();
		RemoteAgendaItem check = run.await("bob", "Check");
		// Work is not posted until Check completes, which shows that the substeps run in order.
		assertTrue(run.posted("alice", "Work").isEmpty());
		Run.work(check);
		run.await("alice", "Work").start();
		RemoteAgendaItem cut = run.await("bob", "Cut");
		RemoteAgendaItem sew = run.await("carol", "Sew");
		Run.work(cut);
		// The pause leaves time for Extra to be posted; it must not be, because Work is still
		// waiting for Sew.
		Thread.sleep(200);
		assertTrue(run.posted("bob", "Extra").isEmpty());
		Run.work(sew);
		RemoteAgendaItem extra = run.await("bob", "Extra");
		// Optional because Extra's min is 0; once one Extra is done a second is posted, and opting
		// out of it ends the run.
		assertTrue(extra.isOptional());
		Run.work(extra);
		run.await("bob", "Extra").optOut();
		run.await("completed");
	}

	@Test
	public void lowerBoundChildrenAreMandatory() throws Exception {
		Run run = new Run("twice", null);
		run.await("alice", "Twice").start();
		// A min and max of 2 post both Cut items at once.
		List<RemoteAgendaItem> cuts = run.await("bob", "Cut", 2);
		try {
			cuts.get(0).optOut();
			fail("opted out of a mandatory child");
		} catch (IllegalTransition e) {
		}
		Run.work(cuts.get(0));
		Thread.sleep(200);
		// One finished Cut out of two is not enough to complete Twice.
		assertEquals("started", run.state());
		Run.work(cuts.get(1));
		run.await("completed");
	}

	@Test
	public void unboundedSubstepIsOptionalFromTheLowerBoundOnUntilOptedOut() throws Exception {
		Run run = new Run("many", null);
		run.await("alice", "Many").start();
		for (int i = 0; i < 3; i++) {
			RemoteAgendaItem extra = run.await("bob", "Extra");
			// Extras are posted one at a time; the first fills the lower bound of 1 and is
			// mandatory, and every later one is optional.
			assertEquals(i > 0, extra.isOptional());
			Run.work(extra);
		}
		run.await("bob", "Extra").optOut();
		run.await("completed");
	}

	@Test
	public void cancelNoticeOfAnItemNoLongerTrackedIsIgnored() throws Exception {
		Run run = new Run("order", null);
		run.await("alice", "Order").start();
		RemoteAgendaItem check = run.await("bob", "Check");
		// the server's own item, and a new one for its step, as reelaboration makes it
		for (RemoteAgendaItem local : AMSService.getAMS().getAgenda("bob").items(new StateFilter("posted")))
			if (local.getPID() == run.pid)
				AMSService.getAMS().createItem(local.getParent(), local.getStep(), run.pid, local.getRuntimeFactory()).elaborationCancelled();
		// A cancel notice has just come for a new item the parent does not track; completing Check
		// must still lead to Work being posted.
		Run.work(check);
		run.await("alice", "Work");
	}

	// runs the process until Cut and Sew are posted; returns Work, Cut and Sew
	private static RemoteAgendaItem[] cutAndSewPosted(Run run) throws Exception {
		// Starts Order, works Check and starts Work, which leaves Cut and Sew posted.
		run.await("alice", "Order").start();
		Run.work(run.await("bob", "Check"));
		RemoteAgendaItem work = run.await("alice", "Work");
		work.start();
		return new RemoteAgendaItem[] { work, run.await("bob", "Cut"), run.await("carol", "Sew") };
	}

	@Test
	public void childExceptionTerminatesTheParents() throws Exception {
		Run run = new Run("order", null);
		RemoteAgendaItem[] items = cutAndSewPosted(run);
		RemoteAgendaItem work = items[0], cut = items[1], sew = items[2];
		cut.start();
		// The exception passes from Cut to Work and on to the root, and Sew, still posted, is
		// retracted and leaves carol's agenda.
		cut.terminate(set("late"));
		run.await("terminated");
		assertEquals("terminated", work.getState());
		assertEquals(set("late"), work.getExceptions());
		assertEquals(set("late"), run.root().getExceptions());
		Run.awaitState(sew, "retracted");
		assertEquals(null, sew.getAgenda());
	}

	@Test
	public void abortEndsEveryUnfinishedItem() throws Exception {
		Run run = new Run("order", null);
		RemoteAgendaItem[] items = cutAndSewPosted(run);
		// Aborts while Work is started and Cut and Sew are still posted.
		new ProcessAborter().abortProcess(run.pid);
		run.await("aborted");
		for (RemoteAgendaItem item : items) {
			assertEquals("aborted", item.getState());
			assertEquals(null, item.getAgenda());
		}
		// The aborted Work is also gone from the root's children.
		assertFalse(run.root().getChildren().contains(items[0]));
	}
}
