package laser.juliette.agent;

import laser.juliette.ams.Agenda;

/**
 * An agent that a grid node launches: created with no arguments, then initialized with the
 * agenda it works, until it is stopped.
 */
public abstract class AbstractAgent {

	public abstract void initialize(Agenda agenda);

	public abstract void stop();
}
