// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj.ast.structure;

/** A process fragment of a module. */
public interface Step {
}
