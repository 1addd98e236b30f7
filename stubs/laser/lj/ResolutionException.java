// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj;

/** A name in a step that does not resolve to a declaration. */
public class ResolutionException extends Exception {

	public ResolutionException(String message) {
		super(message);
	}
}
