package laser.juliette.agent;

import laser.juliette.ams.Agenda;
import laser.juliette.ams.AgendaItem;
import laser.juliette.ams.filter.StateFilter;

/**
 * Starts each item posted on its agenda and completes the leaf ones, until stopped.
 */
public class DummyAgent extends AbstractAgent implements Runnable {

	public void initialize(Agenda agenda) {
		this.agenda = agenda;
		Thread thread = new Thread(this, "dummy agent");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			try {
				for (AgendaItem item : agenda.items(new StateFilter("posted"))) {
					try {
						item.start();
						if (item.getStep().getSubsteps().isEmpty())
							item.complete();
					} catch (Exception e) {
						// another agent or the interpreter got there first
					}
				}
				Thread.sleep(200);
			} catch (Exception e) {
				// the server is not reachable now: try again
			}
		}
	}

	private Agenda agenda;
	private volatile boolean running = true;
}
