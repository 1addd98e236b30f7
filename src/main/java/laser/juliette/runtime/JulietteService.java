package laser.juliette.runtime;

import java.util.Map;
import java.util.Properties;

/**
 * A service of the process server, named in the services property. The server creates each,
 * initializes them in order, then runs them in order.
 */
public interface JulietteService {

	/** A service that others look up puts itself into services. */
	public void initialize(Map<String, JulietteService> services, Properties properties);

	public void run(Map<String, Object> params);
}
