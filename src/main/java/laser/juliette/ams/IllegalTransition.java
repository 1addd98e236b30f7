package laser.juliette.ams;

/**
 * The item cannot move to the requested state from its state.
 */
public class IllegalTransition extends Exception {

	public IllegalTransition(String message) {
		super(message);
	}
}
