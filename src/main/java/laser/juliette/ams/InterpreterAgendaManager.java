/*
 * Holds the two factories the interpreter uses: one that creates items, and one that wraps an
 * interpreter item in its other views, such as the agent's AgendaItem.
 */
package laser.juliette.ams;

import laser.juliette.rmiams.client.AgendaItemFactory;
import laser.juliette.rmiams.client.AgendaManagerWrapperFactory;

/**
 * Where the interpreter creates items and finds their other views.
 */
public class InterpreterAgendaManager {

	public static AgendaItemFactory getAgendaItemFactory() {
		return itemFactory;
	}

	public static AgendaManagerWrapperFactory getAgendaManagerWrapperFactory() {
		return wrapperFactory;
	}

	private static AgendaItemFactory itemFactory = new AgendaItemFactory();
	private static AgendaManagerWrapperFactory wrapperFactory = new AgendaManagerWrapperFactory();
}
