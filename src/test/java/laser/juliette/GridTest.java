/*
 * Checks that agents are launched from a packaged grid configuration, in which each agent name
 * maps to a kind such as dummy-agent, java-agent or robot. The name-sorted order matters: the
 * first test must run before any node is registered, the second starts the node that later tests
 * use, and the last builds a controller of its own. Launched agents write into the shared launched
 * list, so tests can see what ran and what was stopped.
 */
package laser.juliette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import laser.juliette.agent.AbstractAgent;
import laser.juliette.ams.Agenda;
import laser.juliette.grid.GridControllerImpl;
import laser.juliette.grid.GridNodeImpl;
import laser.juliette.grid.JGD;
import laser.juliette.grid.RegistrationManager;
import laser.juliette.runtime.InitializationError;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The grid node runs in this JVM; the tests run in name order, the first before it registers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridTest {

	/**
	 * Synchronized because agents may append to it from threads other than the test's own.
	 */
	public static List<String> launched = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Launched for the dave entry; the test expects args[0] to be dave.
	 */
	public static class MainAgent {
		public static void main(String[] args) {
			launched.add("main " + args[0]);
		}
	}

	public static class Worker extends AbstractAgent {
		public void initialize(Agenda agenda) {
			try {
				launched.add("worker " + agenda.getName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void stop() {
			// Recorded so the shutdown test can see that the agent was stopped.
			launched.add("stopped");
		}
	}

	@BeforeClass
	public static void deploy() throws Exception {
		// Renames NestedTest's agents, so that these deployments use only agents named in their
		// grid configuration.
		String module = NestedTest.MODULE.replace("'alice'", "'gridalice'").replace("'bob'", "'gridbob'").replace("'carol'", "'gridcarol'");
		Run.deploy("gridded", "Order", module, "grid-configuration=grid.properties",
				Run.file("grid.properties", "gridalice=dummy-agent\ngridbob=dummy-agent\ngridcarol=dummy-agent\n"));
		Run.deploy("dave", "Twice", module, "grid-configuration=grid.properties", Run.file("grid.properties",
				"dave=java-agent\ndave.class=" + MainAgent.class.getName() + "\nerin=java-agent\nerin.class=" + Worker.class.getName() + "\n"));
		// robot is not a known agent kind, so starting this jul is expected to fail with Unknown
		// agent kind.
		Run.deploy("robot", "Twice", module, "grid-configuration=grid.properties", Run.file("grid.properties", "zed=robot\n"));
	}

	@Test
	public void a_gridConfigurationNeedsARegisteredNode() throws Exception {
		try {
			Run.server().createProcessStarter("gridded", null);
			fail("created with no node");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No grid services registered"));
		}
	}

	@Test
	public void b_dummyAgentsRunTheProcess() throws Exception {
		Thread node = new Thread() {
			public void run() {
				try {
					JGD.main(new String[] { "localhost" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		node.start();
		// join waits until JGD.main returns; the run below relies on the node being in place by
		// then.
		node.join();
		Run run = new Run("gridded", null);
		// Polls at most 300 times, 50 ms apart, so for about 15 seconds, until the process
		// completes.
		for (int i = 0; i < 300 && !"completed".equals(run.state()); i++)
			Thread.sleep(50);
		assertEquals("completed", run.state());
	}

	@Test
	public void c_javaAgentsAreLaunchedByKind() throws Exception {
		// Creating the starter alone launches the agents; start is never called.
		Run.server().createProcessStarter("dave", null);
		assertTrue(launched.toString(), launched.contains("main dave") && launched.contains("worker erin"));
		try {
			Run.ams.createProcessStarter("robot", null);
			fail("launched an agent of an unknown kind");
		} catch (InitializationError e) {
			assertTrue(e.getMessage().startsWith("Unknown agent kind"));
		}
	}

	@Test
	public void d_classServerServesTheServersClasses() throws Exception {
		// A null parent keeps the test's own classpath out, so the equality below holds only if
		// DummyAgent was fetched over HTTP.
		URLClassLoader loader = new URLClassLoader(new URL[] { new URL("http://localhost:50105/") }, null);
		assertEquals(loader, loader.loadClass("laser.juliette.agent.DummyAgent").getClassLoader());
	}

	@Test
	public void e_shutdownStopsTheAgentsLaunched() throws Exception {
		GridControllerImpl controller = new GridControllerImpl();
		// A fresh controller with one node that uses this test's class loader, kept apart from the
		// server's grid.
		controller.register(new GridNodeImpl(getClass().getClassLoader()));
		RegistrationManager manager = new RegistrationManager(controller);
		manager.configureGrid(new ByteArrayInputStream(("fay=java-agent\nfay.class=" + Worker.class.getName()).getBytes()));
		// Cleared after configuring, so the only entry left can come from shutdown stopping fay.
		launched.clear();
		manager.shutdown();
		assertEquals(Collections.singletonList("stopped"), launched);
	}
}
