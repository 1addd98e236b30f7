package laser.juliette.resource;

import java.io.Serializable;

/**
 * A resource that an item holds, or shares with an ancestor that holds it.
 */
public class AcquiredResource implements Serializable {

	public AcquiredResource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String name;
}
