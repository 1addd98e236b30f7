/*
 * Serializable map from a step to the edge controller for its children. It exposes only put, get,
 * containsKey and the HashMap's live view of the controllers.
 */
package laser.juliette.interpreter;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import laser.lj.Step;

public class EdgeControllerMap implements Serializable {

	public void put (Step step, EdgeController ec) {
		map.put(step, ec);
	}
	public EdgeController get (Step step) {
		return map.get(step);
	}
	public boolean containsKey(Step step) {
	    return map.containsKey(step);
	}
	public Collection<EdgeController> values() {
		return map.values();
	}
	private Map<Step, EdgeController> map = new HashMap<Step, EdgeController>();
}
