package laser.juliette.ams.filter;

import java.io.Serializable;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.AgendaItem;

/**
 * Selects the items of an agenda; sent to the server with the query.
 */
public interface ItemFilter extends Serializable {

	public boolean accept(AgendaItem item) throws AMSException;
}
