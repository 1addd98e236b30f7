package laser.juliette.ams;

import java.io.Serializable;

import laser.lj.Step;

/**
 * An item of an agenda, as the agent that works it sees it.
 */
public interface AgendaItem {

	public Step getStep() throws AMSException;

	public String getState() throws AMSException;

	public Serializable getParameter(String id) throws UnknownParameter, AMSException;

	public Serializable getAnnotation(String id) throws UnknownAnnotation, AMSException;

	public void createAnnotation(String id, Serializable value) throws AMSException;

	public void start() throws IllegalTransition, AMSException;

	public void complete() throws IllegalTransition, AMSException;
}
