package laser.juliette.runtime;

import java.util.Iterator;
import java.util.List;

/**
 * Yields one constraint per resource, in the order of the resource model.
 */
public class ResourceIterator {

	ResourceIterator(List<ResourceConstraint> constraints) {
		this.constraints = constraints.iterator();
	}

	public boolean hasNext() {
		return constraints.hasNext();
	}

	public ResourceConstraint next() {
		return constraints.next();
	}

	private Iterator<ResourceConstraint> constraints;
}
