/*
 * Queues agenda and item pairs, and on commit posts each item to its agenda in the order queued,
 * then empties both queues.
 */
package laser.juliette.ams;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects items to post, then posts them together.
 */
public class AgendaTransaction {

	public void post(InterpreterAgenda agenda, InterpreterAgendaItem item) throws IllegalTransition {
		agendas.add(agenda);
		items.add(item);
	}

	public void commit() throws AMSException {
		for (int i = 0; i < items.size(); i++)
			agendas.get(i).post(items.get(i));
		agendas.clear();
		items.clear();
	}

	/**
	 * The two lists grow in step, so index i pairs an agenda with the item posted to it.
	 */
	private List<InterpreterAgenda> agendas = new ArrayList<InterpreterAgenda>();
	private List<InterpreterAgendaItem> items = new ArrayList<InterpreterAgendaItem>();
}
