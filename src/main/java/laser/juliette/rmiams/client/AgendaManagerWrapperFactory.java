/*
 * Offers an interpreter item under its agent and abort-service interfaces by casting, not
 * wrapping, so the same adapter is returned; any other InterpreterAgendaItem type throws
 * ClassCastException.
 */
package laser.juliette.rmiams.client;

import laser.juliette.ams.AbortServiceAgendaItem;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.InterpreterAgendaItem;

/**
 * Gives the other views of an interpreter's item.
 */
public class AgendaManagerWrapperFactory {

	public AgendaItem wrapAsAgendaItem(InterpreterAgendaItem item) {
		return (AgendaItemAdapter)item;
	}

	public AbortServiceAgendaItem wrapAsAbortServiceAgendaItem(InterpreterAgendaItem item) {
		return (AgendaItemAdapter)item;
	}
}
