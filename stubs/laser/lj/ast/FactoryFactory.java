// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj.ast;

public class FactoryFactory {

	public static PersistentStoreInterface createPersistentStoreInterface() {
		return new PersistentStoreInterface();
	}
}
