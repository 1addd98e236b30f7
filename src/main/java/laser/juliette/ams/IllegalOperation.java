package laser.juliette.ams;

/**
 * The operation is not allowed in the item's state.
 */
public class IllegalOperation extends Exception {

	public IllegalOperation(String message) {
		super(message);
	}
}
