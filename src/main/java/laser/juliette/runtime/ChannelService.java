package laser.juliette.runtime;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Takes messages from a channel: a collection of messages held in a parameter.
 */
public class ChannelService {

	/** Removes and returns the first message of the channel, or null when it is empty. */
	public Serializable take(Serializable channel) {
		synchronized (channel) {
			Iterator<?> messages = ((Collection<?>)channel).iterator();
			if (!messages.hasNext())
				return null;
			Serializable message = (Serializable)messages.next();
			messages.remove();
			return message;
		}
	}
}
