package laser.juliette.runtime;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the process server: java laser.juliette.runtime.Server server.properties.
 * Creates each class that the services property lists, initializes them in that order, then
 * runs them in that order.
 */
public class Server {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(args[0]);
		properties.load(in);
		in.close();
		Map<String, JulietteService> services = new HashMap<String, JulietteService>();
		List<JulietteService> started = new ArrayList<JulietteService>();
		for (String name : properties.getProperty("services").trim().split("\\s+")) {
			JulietteService service = (JulietteService)Class.forName(name).getDeclaredConstructor().newInstance();
			service.initialize(services, properties);
			started.add(service);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		for (JulietteService service : started)
			service.run(params);
		System.out.println("Process server started");
	}
}
