package laser.juliette.runtime;

import java.io.Serializable;

/**
 * The objects that the steps of a process exchange.
 */
public class ObjectModel implements Serializable {

	public ChannelService createChannelService() {
		return new ChannelService();
	}
}
