package laser.juliette.resource;

import java.io.Serializable;

import laser.juliette.ams.InterpreterAgenda;

/**
 * The agent reserved for an item: the agenda that the item is posted to.
 */
public class AgentResourceReservation implements Serializable {

	public AgentResourceReservation(String agent, InterpreterAgenda agenda) {
		this.agent = agent;
		this.agenda = agenda;
	}

	public InterpreterAgenda getAgenda() {
		return agenda;
	}

	public String toString() {
		return agent;
	}

	private String agent;
	private InterpreterAgenda agenda;
}
