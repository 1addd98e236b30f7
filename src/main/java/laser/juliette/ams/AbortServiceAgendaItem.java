package laser.juliette.ams;

/**
 * A process's root item, as the abort service sees it.
 */
public interface AbortServiceAgendaItem {

	/** Aborts every unfinished item of the item's tree. */
	public void requestAbort() throws AMSException;
}
