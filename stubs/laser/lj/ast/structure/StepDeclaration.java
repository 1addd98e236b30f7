// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj.ast.structure;

import java.util.Map;

import laser.lj.InterfaceDeclaration;
import laser.lj.ResolutionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A step declared in a module: a step element of the .ljx file.
 */
public class StepDeclaration extends laser.lj.Step implements Step {

	StepDeclaration(Element element) {
		name = element.getAttribute("name");
		agent = attribute(element, "agent");
		kind = element.hasAttribute("kind") ? element.getAttribute("kind") : "sequential";
		if (element.hasAttribute("deadline"))
			deadline = Long.parseLong(element.getAttribute("deadline"));
		this.element = element;
	}

	public String getStepName() {
		return name;
	}

	// reads the substeps, handlers, reactions and declarations, once all steps are known
	void resolve(Map<String, StepDeclaration> steps) throws ResolutionException {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element))
				continue;
			Element child = (Element)node;
			String tag = child.getTagName();
			if (tag.equals("parameter") || tag.equals("resource")) {
				String declared = child.getAttribute("name");
				declarations.put(declared, new InterfaceDeclaration(declared, attribute(child, "template")));
				continue;
			}
			StepDeclaration ref = steps.get(child.getAttribute("ref"));
			if (ref == null)
				throw new ResolutionException("Step " + name + " refers to unknown step " + child.getAttribute("ref"));
			laser.lj.Step edge = new laser.lj.Step(ref, child);
			if (tag.equals("substep"))
				substeps.add(edge);
			else if (tag.equals("handler"))
				handlers.put(child.getAttribute("exception"), edge);
			else if (tag.equals("reaction"))
				reactions.put(child.getAttribute("message"), edge);
		}
		element = null;
	}

	private transient Element element;
}
