package laser.juliette.runtime;

/**
 * The runtime of a process or of the server could not be set up.
 */
public class InitializationError extends RuntimeException {

	public InitializationError(String message) {
		super(message);
	}
}
