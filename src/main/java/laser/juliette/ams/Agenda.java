package laser.juliette.ams;

import java.io.Serializable;
import java.util.Set;

import laser.juliette.ams.filter.ItemFilter;

/**
 * The agenda of one agent, as the agent sees it.
 */
public interface Agenda extends Serializable {

	public String getName() throws AMSException;

	public Set<AgendaItem> items(ItemFilter filter) throws AMSException;
}
