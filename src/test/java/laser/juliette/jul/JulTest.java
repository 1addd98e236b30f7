/*
 * Each test gets a fresh temporary folder with two module files and a text file, which setup packs
 * with JarJulWriter into jul/out.jul under entry point Order. readsBackWhatItPackaged reads that
 * archive twice and runs the same checks on both: once directly as a JarJulFile, and once by name
 * through a JULService whose install.dir is the temporary folder. The other tests cover the
 * writer's usage case, an entry point no module exports, and the service's lookup errors.
 */
package laser.juliette.jul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import laser.juliette.rmiams.server.JULService;

import org.junit.Before;
import org.junit.Test;

public class JulTest {

	private File dir;

	@Before
	public void packageOrder() throws Exception {
		dir = Files.createTempDirectory("jul").toFile();
		// Both the writer's output paths and the service's lookups by name go through this jul
		// subfolder.
		new File(dir, "jul").mkdir();
		write("order.ljx", "<module><step name='Order' agent='alice' export='true'><substep ref='Pack'/></step>"
				+ "<step name='Pack' agent='bob'/><step name='Hidden'/></module>");
		write("extra.ljx", "<module><step name='Other' export='true'/></module>");
		write("notes.txt", "some notes");
		// Arguments are read as output path, entry point, then modules, properties and other
		// files; check expects owner as the string ann and the two tags+ arguments as the list a,
		// b.
		JarJulWriter.main(new String[] { path("jul/out.jul"), "Order", path("order.ljx"), path("extra.ljx"),
				"owner=ann", "tags+a", "tags+b", path("notes.txt") });
	}

	@Test
	public void readsBackWhatItPackaged() throws Exception {
		check(new JarJulFile(new File(dir, "jul/out.jul")));
		check(julService().getJulFile("out"));
	}

	private void check(JulFile jul) throws Exception {
		assertEquals("Order", jul.getEntryPoint().getStepName());
		assertEquals("Pack", jul.getEntryPoint().getSubsteps().get(0).getName());
		// check expects the module names by file name, in argument order.
		assertEquals(Arrays.asList("order.ljx", "extra.ljx"), jul.getModuleNames());
		assertEquals("ann", jul.getStringProperty("owner"));
		assertEquals(Arrays.asList("a", "b"), jul.getListProperty("tags"));
		assertArrayEquals("some notes".getBytes(), jul.getInputStream("notes.txt").readAllBytes());
	}

	@Test
	public void usageWithFewerThanThreeArguments() throws Exception {
		JarJulWriter.main(new String[] { path("jul/none.jul"), "Order" });
		// With only two arguments the writer must produce no archive at all.
		assertFalse(new File(dir, "jul/none.jul").exists());
	}

	@Test(expected = EntryPointNotFoundException.class)
	public void entryPointThatNoModuleExports() throws Exception {
		// Hidden is declared in order.ljx but has no export attribute.
		JarJulWriter.main(new String[] { path("jul/hidden.jul"), "Hidden", path("order.ljx") });
		julService().getJulFile("hidden").getEntryPoint();
	}

	@Test(expected = FileNotFoundException.class)
	public void missingJul() throws Exception {
		julService().getJulFile("missing");
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileInJul() throws Exception {
		julService().getJulFile("out").getInputStream("other.txt");
	}

	@Test(expected = IllegalArgumentException.class)
	public void nameOutsideTheJulFolder() throws Exception {
		// A name that would step out of the jul folder must be refused.
		julService().getJulFile("../order");
	}

	private JULService julService() {
		Properties properties = new Properties();
		properties.setProperty("install.dir", dir.getPath());
		JULService service = new JULService();
		// An empty service map is enough here; the service only reads install.dir.
		service.initialize(new java.util.HashMap<String, laser.juliette.runtime.JulietteService>(), properties);
		return service;
	}

	private void write(String name, String content) throws Exception {
		Files.writeString(new File(dir, name).toPath(), content);
	}

	private String path(String name) {
		return new File(dir, name).getPath();
	}
}
