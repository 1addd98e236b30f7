package laser.juliette.resource;

import java.io.Serializable;

/**
 * A resource that the resource manager has picked for a request.
 */
public class IdentifiedResource implements Serializable {

	public IdentifiedResource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String name;
}
