// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A step as it stands on one edge of its parent (cardinality, channel and parameter, or
 * controlling resource), with the content of its declaration. A declaration is a step too.
 */
public class Step implements Serializable {

	/** The declaration itself: an edge with cardinality one. */
	protected Step() {
		declaration = this;
	}

	/** The declared step as the edge element (substep, handler or reaction) places it. */
	public Step(Step declaration, Element edge) {
		this.declaration = declaration;
		if (edge.hasAttribute("min"))
			minimum = Integer.parseInt(edge.getAttribute("min"));
		String max = edge.getAttribute("max");
		if (max.equals("*"))
			unbounded = true;
		else if (!max.isEmpty())
			maximum = Integer.parseInt(max);
		channel = attribute(edge, "channel");
		parameter = attribute(edge, "parameter");
		resource = attribute(edge, "resource");
	}

	public String getName() { return declaration.name; }

	/** sequential, parallel or choice. */
	public String getKind() { return declaration.kind; }

	public String getAgent() { return declaration.agent; }

	/** The deadline in milliseconds, 0 for none. */
	public long getDeadline() { return declaration.deadline; }

	public List<Step> getSubsteps() { return declaration.substeps; }

	/** The handler steps by the exception they handle. */
	public Map<String, Step> getHandlers() { return declaration.handlers; }

	/** The reaction steps by the message they react to. */
	public Map<String, Step> getReactions() { return declaration.reactions; }

	/** The declared parameters and resources, in order; a resource has a template. */
	public Iterable<InterfaceDeclaration> getInterfaceDeclarations() {
		return declaration.declarations.values();
	}

	public InterfaceDeclaration getInterfaceDeclaration(String name) {
		return declaration.declarations.get(name);
	}

	public int getMinimumCardinality() { return minimum; }

	public int getMaximumCardinality() { return maximum; }

	public boolean isUnbounded() { return unbounded; }

	public String getChannel() { return channel; }

	/** The resource whose instances control the cardinality of this edge, or null. */
	public String getControllingResource() { return resource; }

	/** The declared parameter that takes each message of the edge's channel. */
	public InterfaceDeclaration getCardinalityControllingParameter() throws ResolutionException {
		InterfaceDeclaration decl = getInterfaceDeclaration(parameter);
		if (decl == null)
			throw new ResolutionException("Step " + getName() + " declares no parameter " + parameter);
		return decl;
	}

	public String toString() {
		return getName();
	}

	protected static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	// the declaration's content, set by the declaration
	protected String name;
	protected String kind;
	protected String agent;
	protected long deadline;
	protected List<Step> substeps = new ArrayList<Step>();
	protected Map<String, Step> handlers = new LinkedHashMap<String, Step>();
	protected Map<String, Step> reactions = new LinkedHashMap<String, Step>();
	protected Map<String, InterfaceDeclaration> declarations = new LinkedHashMap<String, InterfaceDeclaration>();

	// the edge
	private Step declaration;
	private int minimum = 1;
	private int maximum = 1;
	private boolean unbounded;
	private String channel;
	private String parameter;
	private String resource;
}
