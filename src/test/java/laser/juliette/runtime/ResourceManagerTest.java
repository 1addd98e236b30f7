/*
 * Drives ResourceManager with two agenda items that hold a single vehicle, v1, and checks the
 * answers it calls back on them, in order. Each item is a dynamic proxy that logs every callback
 * as its name and method name. The expected log shows that v1 is granted to one item at a time,
 * and that a release is accepted only from the item holding it.
 */
package laser.juliette.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.IdentifiedResource;

import org.junit.Test;

public class ResourceManagerTest {

	private List<String> answers = new ArrayList<String>();

	@Test
	public void heldResourceIsRefusedToAnUnrelatedItemAndReleasedOnlyByItsHolder() throws Exception {
		ResourceManager resources = new ResourceManager();
		// Registers v1 from properties text, so it can be acquired as truck.
		resources.load(new ByteArrayInputStream("v1=vehicle\n".getBytes()));
		InterpreterAgendaItem a = item("a");
		InterpreterAgendaItem b = item("b");
		IdentifiedResource v1 = new IdentifiedResource("v1");
		resources.acquire(a, "truck", v1);
		// b has no parent, so nothing links it to a, and v1 is still held by a.
		resources.acquire(b, "truck", v1);
		resources.release(b, "truck", new AcquiredResource("v1"));
		// After its refused release, b is still refused.
		resources.acquire(b, "truck", v1);
		resources.release(a, "truck", new AcquiredResource("v1"));
		// a has now released v1, so b's request succeeds.
		resources.acquire(b, "truck", v1);
		assertEquals(Arrays.asList("a resourceAcquireSucceeded", "b resourceAcquireFailed", "b resourceReleaseFailed",
				"b resourceAcquireFailed", "a resourceReleaseSucceeded", "b resourceAcquireSucceeded"), answers);
	}

	// an item with no parent that records the resource manager's answers
	private InterpreterAgendaItem item(final String name) {
		// Each item equals only itself by identity. The parent lookup returns null without being
		// logged, so the item has no parent.
		return (InterpreterAgendaItem)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { InterpreterAgendaItem.class }, (proxy, method, args) -> {
					if (method.getName().equals("equals"))
						return proxy == args[0];
					if (method.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					if (!method.getName().equals("getParentInterpreterAgendaItem"))
						answers.add(name + " " + method.getName());
					return null;
				});
	}
}
