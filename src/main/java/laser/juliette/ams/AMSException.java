package laser.juliette.ams;

/**
 * The agenda management system could not be reached or failed.
 */
public class AMSException extends Exception {

	public AMSException(String message) {
		super(message);
	}

	public AMSException(Throwable cause) {
		super(cause);
	}
}
