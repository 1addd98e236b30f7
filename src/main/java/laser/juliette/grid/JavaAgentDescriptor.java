/*
 * Descriptor that launches an agent by class name, loading the class through the node's class
 * loader.
 */
package laser.juliette.grid;

import java.lang.reflect.Method;

import laser.juliette.agent.AbstractAgent;
import laser.juliette.ams.Agenda;

public class JavaAgentDescriptor extends AgentDescriptor {

	public JavaAgentDescriptor(RegistrationManager manager, String className, Agenda agenda) {
		super(manager, agenda);
		this.className = className;
	}

	public void launch(ClassLoader loader) {
		try {
			Class agentclass = loader.loadClass(className);
			// An AbstractAgent subclass is built with its no-argument constructor, given the
			// agenda and recorded with the manager. Any other class must declare main(String[]),
			// which gets the agenda name as its only argument.
			if (AbstractAgent.class.isAssignableFrom(agentclass)) {
				AbstractAgent agent = (AbstractAgent)agentclass.newInstance();
				agent.initialize(getAgenda());
				getManager().record (agent);
			} else {
				Method main = agentclass.getDeclaredMethod("main", String[].class);
				String[] args = new String[] { getAgenda().getName() };
				main.invoke(null, new Object[] { args });
			}
		} catch (Exception e) {
			// Load, instantiation and reflection failures all surface as one unchecked exception.
			throw new RuntimeException(e);
		}
	}

	private String className;
}
