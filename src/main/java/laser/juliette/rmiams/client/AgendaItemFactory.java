package laser.juliette.rmiams.client;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.rmiams.server.AMSService;
import laser.juliette.rmiams.server.api.RemoteAgendaItem;
import laser.lj.Step;

/**
 * Creates the items of a process on the server that runs it.
 */
public class AgendaItemFactory {

	/** A new child of parent for the step, in parent's process. */
	public InterpreterAgendaItem instantiate(InterpreterAgendaItem parent, Step step) throws AMSException {
		return create(((AgendaItemAdapter)parent).item, step);
	}

	/** A new item for the same parent and step, with the same parameters. */
	public InterpreterAgendaItem copy(InterpreterAgendaItem item) throws AMSException {
		RemoteAgendaItem original = ((AgendaItemAdapter)item).item;
		try {
			AgendaItemAdapter copy = create(original.getParent(), original.getStep());
			copy.item.setParameters(new HashMap<String, Serializable>(original.getParameters()));
			return copy;
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}

	private AgendaItemAdapter create(RemoteAgendaItem parent, Step step) throws AMSException {
		try {
			return new AgendaItemAdapter(AMSService.getAMS().createItem(parent, step, parent.getPID(), parent.getRuntimeFactory()));
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
	}
}
