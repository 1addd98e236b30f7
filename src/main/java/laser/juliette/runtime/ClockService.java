package laser.juliette.runtime;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import laser.juliette.ams.InterpreterAgendaItem;

/**
 * The time of a process, and the timers of its deadlines.
 */
public class ClockService implements Serializable {

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Calls timerExpired on the item after delay milliseconds. */
	public void startTimer(final InterpreterAgendaItem item, long delay) {
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					item.timerExpired();
				} catch (Exception e) {
					// an exception would end the timer thread for every process
					e.printStackTrace();
				}
			}
		}, delay);
	}

	private static final Timer timer = new Timer("deadlines", true);
}
