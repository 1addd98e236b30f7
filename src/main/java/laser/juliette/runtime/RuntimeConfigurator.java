package laser.juliette.runtime;

import laser.juliette.jul.JulFile;

/**
 * Configures a process's runtime from its jul when the process is created; named in the
 * configurators property.
 */
public interface RuntimeConfigurator {

	public void visit(RuntimeFactory factory, JulFile jul) throws InitializationError;
}
