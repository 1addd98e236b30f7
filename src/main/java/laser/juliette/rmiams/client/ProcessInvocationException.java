package laser.juliette.rmiams.client;

/**
 * A process could not be created from its jul.
 */
public class ProcessInvocationException extends Exception {

	public ProcessInvocationException(String message) {
		super(message);
	}
}
