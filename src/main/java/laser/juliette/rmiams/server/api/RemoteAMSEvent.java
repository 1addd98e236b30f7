package laser.juliette.rmiams.server.api;

import java.io.Serializable;

/**
 * An event of the process server. Type 0: the source item changed to the state in value;
 * 1: the source agenda posted the item in value; 2: the source agenda removed it.
 */
public class RemoteAMSEvent implements Serializable {

	public RemoteAMSEvent(Object source, int type, Object value) {
		this.source = source;
		this.type = type;
		this.value = value;
	}

	public Object getSource() { return source; }
	public int getType() { return type; }
	public Object getValue() { return value; }

	private Object source;
	private int type;
	private Object value;
}
