/*
 * Tracks, for one process, which resources exist and which item holds each, and answers every
 * request by calling back on the requesting item instead of returning a value. The templates map,
 * filled once from the resource model, lists resources in file order; holders records one holding
 * item per resource. identify, acquire and release synchronize on this manager so picking and
 * holding do not interleave, and a descendant of a holder may share its resource without becoming
 * holder.
 */
package laser.juliette.runtime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.juliette.ams.AMSException;
import laser.juliette.ams.InterpreterAgendaItem;
import laser.juliette.resource.AcquiredResource;
import laser.juliette.resource.AgentResourceReservation;
import laser.juliette.resource.IdentifiedResource;
import laser.juliette.resource.ReleasedResource;
import laser.juliette.rmiams.client.AgendaAdapter;
import laser.juliette.rmiams.server.AMSService;
import laser.lj.InterfaceDeclaration;

/**
 * The agents and resources of one process. Each request is answered through the
 * requesting item's callbacks.
 */
public class ResourceManager implements Serializable {

	/** Reads the resource model: lines resource=template. */
	void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// "printer=device" maps printer to device; a blank line or "a=b=c" does not split into
			// two parts and is skipped; a resource listed twice keeps its first position but takes
			// the last template.
			String[] parts = line.split("=");
			if (parts.length == 2)
				templates.put(parts[0].trim(), parts[1].trim());
		}
		reader.close();
	}

	/** One constraint per resource of the template that the restriction allows, in file order. */
	public ResourceIterator getIterator(String template, ResourceConstraint restriction) {
		List<ResourceConstraint> constraints = new ArrayList<ResourceConstraint>();
		for (String resource : allowed(template, restriction))
			constraints.add(new ResourceConstraint(resource));
		return new ResourceIterator(constraints);
	}

	/** Reserves the agent that the item's step names: the agent's agenda. */
	public void reserveAgent(InterpreterAgendaItem item, String agent) throws AMSException {
		// No lookup is made when the step names no agent; the failure callback gets a null
		// request.
		if (agent == null) {
			item.agentReservationFailed("agent", null);
			return;
		}
		AgentResourceReservation reservation;
		try {
			reservation = new AgentResourceReservation(agent, new AgendaAdapter(AMSService.getAMS().getAgenda(agent)));
		} catch (RemoteException e) {
			throw new AMSException(e);
		}
		item.agentReservationSucceeded("agent", reservation);
	}

	/**
	 * Picks the first allowed resource that is free or held by an ancestor of the item, else
	 * the first allowed one.
	 */
	public synchronized void identify(InterpreterAgendaItem item, InterfaceDeclaration declaration,
			ResourceConstraint restriction) throws AMSException {
		List<String> allowed = allowed(declaration.getTemplate(), restriction);
		if (allowed.isEmpty()) {
			item.resourceIdentifyFailed(declaration.getName(), declaration);
			return;
		}
		// With allowed [r1, r2], r1 held by an unrelated item and r2 free, r2 is picked; if both
		// are held by unrelated items r1 is still picked, and the later acquire fails.
		String pick = allowed.get(0);
		for (String resource : allowed) {
			if (!holders.containsKey(resource) || heldByAncestor(item, resource)) {
				pick = resource;
				break;
			}
		}
		item.resourceIdentifySucceeded(declaration.getName(), new IdentifiedResource(pick));
	}

	/** A free resource is now held by the item; one held by an ancestor is shared. */
	public synchronized void acquire(InterpreterAgendaItem item, String strategy, IdentifiedResource resource)
			throws AMSException {
		String name = resource.getName();
		// The holder stays the ancestor when a descendant shares.
		if (!holders.containsKey(name)) {
			holders.put(name, item);
			item.resourceAcquireSucceeded(strategy, new AcquiredResource(name));
		} else if (heldByAncestor(item, name)) {
			item.shareSucceeded(strategy, new AcquiredResource(name));
		} else {
			item.resourceAcquireFailed(strategy, resource);
		}
	}

	public synchronized void release(InterpreterAgendaItem item, String strategy, AcquiredResource resource)
			throws AMSException {
		String name = resource.getName();
		// Only the recorded holder may release; a sharing item or a free resource, where get
		// returns null, leads to resourceReleaseFailed.
		if (item.equals(holders.get(name))) {
			holders.remove(name);
			item.resourceReleaseSucceeded(strategy, new ReleasedResource(name));
		} else {
			item.resourceReleaseFailed(strategy, resource);
		}
	}

	private List<String> allowed(String template, ResourceConstraint restriction) {
		List<String> allowed = new ArrayList<String>();
		// A null restriction allows every resource of the template.
		for (Map.Entry<String, String> resource : templates.entrySet())
			if (resource.getValue().equals(template)
					&& (restriction == null || restriction.allows(resource.getKey())))
				allowed.add(resource.getKey());
		return allowed;
	}

	private boolean heldByAncestor(InterpreterAgendaItem item, String resource) throws AMSException {
		InterpreterAgendaItem holder = holders.get(resource);
		// Starts at the item's parent, so the item itself never counts; with no holder, holder is
		// null and equals(null) is false for any parent.
		for (InterpreterAgendaItem p = item.getParentInterpreterAgendaItem(); p != null; p = p.getParentInterpreterAgendaItem())
			if (p.equals(holder))
				return true;
		return false;
	}

	private Map<String, String> templates = new LinkedHashMap<String, String>();
	private Map<String, InterpreterAgendaItem> holders = new HashMap<String, InterpreterAgendaItem>();
}
