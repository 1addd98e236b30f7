// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj;

import java.io.Serializable;

/**
 * A parameter or resource that a step declares; a resource has the template of the
 * resources that may fill it.
 */
public class InterfaceDeclaration implements Serializable {

	public InterfaceDeclaration(String name, String template) {
		this.name = name;
		this.template = template;
	}

	public String getName() { return name; }

	/** The resource template, or null for a parameter. */
	public String getTemplate() { return template; }

	private String name;
	private String template;
}
