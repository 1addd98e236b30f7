package laser.juliette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import laser.juliette.ams.filter.StateFilter;
import laser.juliette.jul.JarJulWriter;
import laser.juliette.rmiams.server.api.ProcessStatus;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.juliette.rmiams.server.api.RemoteAgendaManager;
import laser.juliette.rmiams.server.api.RemoteProcessStarter;
import laser.juliette.runtime.Server;

/**
 * A process started through the server's RMI API. The server is started once, from the
 * shipped server.properties with a temporary install.dir.
 */
public class Run {

	public static RemoteAgendaManager ams;
	private static File dir;

	public static synchronized RemoteAgendaManager server() throws Exception {
		if (ams == null) {
			dir = Files.createTempDirectory("process-server").toFile();
			new File(dir, "jul").mkdir();
			String settings = Files.readString(new File("server.properties").toPath())
					.replace("install.dir=.", "install.dir=" + dir);
			File properties = new File(dir, "server.properties");
			Files.writeString(properties.toPath(), settings);
			Server.main(new String[] { properties.getPath() });
			ams = (RemoteAgendaManager)Naming.lookup("rmi://localhost/laser.juliette.processserver");
		}
		return ams;
	}

	/** Packages the module into jul/name.jul; more are the packager's further arguments. */
	public static void deploy(String name, String entry, String module, String... more) throws Exception {
		String[] args = new String[3 + more.length];
		args[2] = file(name + ".ljx", module);
		args[0] = new File(dir, "jul/" + name + ".jul").getPath();
		args[1] = entry;
		System.arraycopy(more, 0, args, 3, more.length);
		JarJulWriter.main(args);
	}

	/** Writes a file to package, in a folder of its own. */
	public static String file(String name, String content) throws Exception {
		server();
		File file = new File(Files.createTempDirectory(dir.toPath(), "f").toFile(), name);
		Files.writeString(file.toPath(), content);
		return file.getPath();
	}

	public final RemoteProcessStarter starter;
	public final int pid;

	/** Creates the process and starts it. */
	public Run(String jul, Map<String, Serializable> parameters) throws Exception {
		starter = server().createProcessStarter(jul, parameters);
		int last = 0;
		for (ProcessStatus status : ams.getProcessStatus())
			last = Math.max(last, status.getPid());
		pid = last;
		starter.start();
	}

	/** The root item, as the server's events and the children's getParent() give it. */
	public RemoteAgendaItem root() throws Exception {
		java.lang.reflect.Field item = laser.juliette.rmiams.client.AgendaItemAdapter.class.getDeclaredField("item");
		item.setAccessible(true);
		return (RemoteAgendaItem)item.get(starter.getItem());
	}

	public String state() throws Exception {
		for (ProcessStatus status : ams.getProcessStatus())
			if (status.getPid() == pid)
				return status.getState();
		return null;
	}

	public void await(String state) throws Exception {
		for (int i = 0; i < 100 && !state.equals(state()); i++)
			Thread.sleep(50);
		assertEquals(state, state());
	}

	/** The items of this process posted on the agent's agenda for the step. */
	public List<RemoteAgendaItem> posted(String agent, String step) throws Exception {
		List<RemoteAgendaItem> items = new ArrayList<RemoteAgendaItem>();
		for (RemoteAgendaItem item : ams.getAgenda(agent).items(new StateFilter("posted")))
			if (item.getPID() == pid && item.getStep().getName().equals(step))
				items.add(item);
		return items;
	}

	/** Waits for count items of the step, and returns them. */
	public List<RemoteAgendaItem> await(String agent, String step, int count) throws Exception {
		for (int i = 0; i < 100 && posted(agent, step).size() < count; i++)
			Thread.sleep(50);
		List<RemoteAgendaItem> items = posted(agent, step);
		assertEquals(step + " on " + agent, count, items.size());
		return items;
	}

	public RemoteAgendaItem await(String agent, String step) throws Exception {
		RemoteAgendaItem item = await(agent, step, 1).get(0);
		assertNotNull(item);
		return item;
	}

	public static void awaitState(RemoteAgendaItem item, String state) throws Exception {
		for (int i = 0; i < 100 && !state.equals(item.getState()); i++)
			Thread.sleep(50);
		assertEquals(state, item.getState());
	}

	public static void work(RemoteAgendaItem item) throws Exception {
		item.start();
		item.complete();
	}
}
