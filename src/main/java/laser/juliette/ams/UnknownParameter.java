package laser.juliette.ams;

/**
 * The item has no parameter of that name.
 */
public class UnknownParameter extends Exception {

	public UnknownParameter(String message) {
		super(message);
	}
}
