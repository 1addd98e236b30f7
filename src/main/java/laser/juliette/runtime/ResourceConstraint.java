/*
 * Matches one resource name exactly; ResourceManager uses it both as a request's restriction and
 * as each element its iterators yield.
 */
package laser.juliette.runtime;

import java.io.Serializable;

/**
 * Narrows a resource request to one resource.
 */
public class ResourceConstraint implements Serializable {

	public ResourceConstraint(String resource) {
		this.resource = resource;
	}

	public boolean allows(String name) {
		return resource.equals(name);
	}

	public String toString() {
		return resource;
	}

	private String resource;
}
