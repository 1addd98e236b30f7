// Stand-in for the laser.lj process language library (outside code that cannot be had):
// only the members that the process server calls.
package laser.lj.ast.structure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.lj.ResolutionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A process language module: its steps, some of them exported, read from a module element.
 */
public class Module {

	public Module(Element module) throws IOException {
		Map<String, StepDeclaration> steps = new LinkedHashMap<String, StepDeclaration>();
		NodeList elements = module.getElementsByTagName("step");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element)elements.item(i);
			StepDeclaration step = new StepDeclaration(element);
			steps.put(step.getStepName(), step);
			if (element.getAttribute("export").equals("true"))
				exported.add(step.getStepName());
		}
		try {
			for (StepDeclaration step : steps.values())
				step.resolve(steps);
		} catch (ResolutionException e) {
			throw new IOException(e.getMessage(), e);
		}
		fragments.addAll(steps.values());
	}

	/** The names of the exported steps. */
	public List<String> getExportedProcessFragments() {
		return exported;
	}

	public List<Step> getProcessFragments() {
		return fragments;
	}

	private List<String> exported = new ArrayList<String>();
	private List<Step> fragments = new ArrayList<Step>();
}
