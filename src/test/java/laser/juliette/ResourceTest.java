/*
 * Runs steps that hold vehicle resources, each deployment packaged with a resource model file that
 * lists vehicles by name. It checks how vehicles are handed out, shared and released, and how
 * resource-bound and channel-bound substeps multiply their children. Items are worked from the
 * test, and the truck parameter shows which vehicle an item got.
 */
package laser.juliette;

import static laser.juliette.ServerTest.set;
import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.juliette.rmiams.server.api.RemoteAgendaItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceTest {

	@BeforeClass
	public static void deploy() throws Exception {
		// Drive holds a truck; Holder holds one and runs a Drive; Fleet has a Drive per truck, up
		// to five; Dispatch has a Send per message on the orders channel, passed to it as order.
		String module = "<module>"
				+ "<step name='Round' agent='alice' export='true'><substep ref='Pair'/><substep ref='Drive'/></step>"
				+ "<step name='Pair' kind='parallel' agent='alice'><substep ref='Drive'/><substep ref='Drive'/></step>"
				+ "<step name='Three' kind='parallel' agent='alice' export='true'>"
				+ "<substep ref='Drive'/><substep ref='Drive'/><substep ref='Drive'/></step>"
				+ "<step name='Drive' agent='bob'><resource name='truck' template='vehicle'/></step>"
				+ "<step name='Holder' agent='alice' export='true'><resource name='truck' template='vehicle'/>"
				+ "<substep ref='Drive'/></step>"
				+ "<step name='Fleet' agent='alice' export='true'><substep ref='Drive' resource='truck' max='5'/></step>"
				+ "<step name='Dispatch' agent='alice' export='true'>"
				+ "<substep ref='Send' channel='orders' parameter='order' max='*'/></step>"
				+ "<step name='Send' agent='bob'><parameter name='order'/></step>"
				+ "</module>";
		// The same three-vehicle model serves four deployments, while three gets only two
		// vehicles, so one of its three Drives must go without.
		String model = Run.file("model.txt", "v1=vehicle\nv2=vehicle\nv3=vehicle\n");
		for (String entry : new String[] { "Round", "Holder", "Fleet", "Dispatch" })
			Run.deploy(entry.toLowerCase(), entry, module, "resource-model=model.txt", model);
		Run.deploy("three", "Three", module, "resource-model=model.txt", Run.file("model.txt", "v1=vehicle\nv2=vehicle\n"));
	}

	@Test
	public void parallelStepsHoldDifferentResourcesAndReleaseThem() throws Exception {
		Run run = new Run("round", null);
		run.await("alice", "Round").start();
		run.await("alice", "Pair").start();
		List<RemoteAgendaItem> drives = run.await("bob", "Drive", 2);
		for (RemoteAgendaItem drive : drives)
			drive.start();
		// The two Drives started together get different trucks.
		assertEquals(set("v1", "v2"), trucks(drives));
		for (RemoteAgendaItem drive : drives)
			drive.complete();
		RemoteAgendaItem later = run.await("bob", "Drive");
		later.start();
		// Both trucks were released on completion, and the next Drive is expected to get v1 again.
		assertEquals("v1", later.getParameter("truck"));
	}

	@Test
	public void itemFindingNoFreeResourceTerminates() throws Exception {
		Run run = new Run("three", null);
		run.await("alice", "Three").start();
		List<RemoteAgendaItem> drives = run.await("bob", "Drive", 3);
		for (RemoteAgendaItem drive : drives)
			drive.start();
		List<String> states = new ArrayList<String>();
		for (RemoteAgendaItem drive : drives)
			states.add(drive.getState() + " " + drive.getExceptions());
		// Which Drive misses out is not fixed, so the states are sorted before comparing.
		states.sort(null);
		assertEquals(Arrays.asList("started []", "started []", "terminated [ResourceUnavailable]"), states);
	}

	@Test
	public void childSharesTheResourceOfItsParent() throws Exception {
		Run run = new Run("holder", null);
		RemoteAgendaItem holder = run.await("alice", "Holder");
		holder.start();
		RemoteAgendaItem drive = run.await("bob", "Drive");
		drive.start();
		assertEquals("started", drive.getState());
		// The child starts and reports the same truck as Holder, so it shares its parent's vehicle
		// rather than taking another.
		assertEquals(holder.getParameter("truck"), drive.getParameter("truck"));
	}

	@Test
	public void resourceBoundSubstepHasAChildPerResource() throws Exception {
		Run run = new Run("fleet", null);
		run.await("alice", "Fleet").start();
		// max is 5 but the model lists three vehicles, so three Drive items are posted.
		List<RemoteAgendaItem> drives = run.await("bob", "Drive", 3);
		for (RemoteAgendaItem drive : drives)
			drive.start();
		assertEquals(set("v1", "v2", "v3"), trucks(drives));
		for (RemoteAgendaItem drive : drives)
			drive.complete();
		run.await("completed");
	}

	@Test
	public void channelBoundSubstepHasAChildPerMessage() throws Exception {
		Map<String, Serializable> parameters = new HashMap<String, Serializable>();
		// Three messages on orders give three Send items, each carrying one message as order.
		parameters.put("orders", new ArrayList<String>(Arrays.asList("o1", "o2", "o3")));
		Run run = new Run("dispatch", parameters);
		run.await("alice", "Dispatch").start();
		Set<Serializable> orders = new HashSet<Serializable>();
		for (RemoteAgendaItem send : run.await("bob", "Send", 3)) {
			orders.add(send.getParameter("order"));
			Run.work(send);
		}
		assertEquals(set("o1", "o2", "o3"), orders);
		run.await("completed");
		// With an empty channel, Dispatch has no child and completes as soon as it starts.
		parameters.put("orders", new ArrayList<String>());
		Run empty = new Run("dispatch", parameters);
		empty.await("alice", "Dispatch").start();
		empty.await("completed");
	}

	/**
	 * Gathers the trucks into a set, so the comparison does not depend on item order.
	 */
	private static Set<Serializable> trucks(List<RemoteAgendaItem> items) throws Exception {
		Set<Serializable> trucks = new HashSet<Serializable>();
		for (RemoteAgendaItem item : items)
			trucks.add(item.getParameter("truck"));
		return trucks;
	}
}
