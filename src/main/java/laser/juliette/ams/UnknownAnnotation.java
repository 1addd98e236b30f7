package laser.juliette.ams;

/**
 * The item has no annotation of that name.
 */
public class UnknownAnnotation extends Exception {

	public UnknownAnnotation(String message) {
		super(message);
	}
}
