/*
 * Serializable snapshot of one process; toString joins its three values with single spaces, so pid
 * 3, jul name order and state done print as "3 order done".
 */
package laser.juliette.rmiams.server.api;

import java.io.Serializable;

/**
 * The state of a process's root item.
 */
public class ProcessStatus implements Serializable {

	public ProcessStatus(int pid, String julname, String state) {
		this.pid = pid;
		this.julname = julname;
		this.state = state;
	}

	public int getPid() { return pid; }
	public String getJulName() { return julname; }
	public String getState() { return state; }

	public String toString() {
		return pid + " " + julname + " " + state;
	}

	private int pid;
	private String julname;
	private String state;
}
