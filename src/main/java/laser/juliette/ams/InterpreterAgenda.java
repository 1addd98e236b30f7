package laser.juliette.ams;

/**
 * The agenda of one agent, as the interpreter sees it.
 */
public interface InterpreterAgenda {

	public void post(InterpreterAgendaItem item) throws AMSException;

	public void remove(InterpreterAgendaItem item) throws AMSException;
}
