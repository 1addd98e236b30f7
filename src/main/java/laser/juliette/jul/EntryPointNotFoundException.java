package laser.juliette.jul;

/**
 * If an entry point is specified within a .jul file,
 * then it must exist.
 */
public class EntryPointNotFoundException extends Exception {

    	public EntryPointNotFoundException(String message) {
            super(message);
        }
}
