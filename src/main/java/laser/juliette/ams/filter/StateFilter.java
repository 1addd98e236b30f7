package laser.juliette.ams.filter;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaItem;

/**
 * Accepts the items in one state, such as "posted".
 */
public class StateFilter implements ItemFilter {

	public StateFilter(String state) {
		this.state = state;
	}

	public boolean accept(AgendaItem item) throws AMSException {
		return item.getState().equals(state);
	}

	private String state;
}
