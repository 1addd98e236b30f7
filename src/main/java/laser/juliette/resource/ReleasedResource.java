package laser.juliette.resource;

import java.io.Serializable;

/**
 * A resource that an item has given back.
 */
public class ReleasedResource implements Serializable {

	public ReleasedResource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String name;
}
