/*
 * Thread base for interpreter work on one agenda item; it is started in the given group under the
 * given name, and subclasses supply run.
 */
package laser.juliette.interpreter;

import laser.juliette.ams.InterpreterAgendaItem;

public abstract class InterpreterThread extends Thread {

     public InterpreterThread(ThreadGroup group, String name, InterpreterAgendaItem item) {
		  super(group, name);
		  this.item = item;
	 }

	 public InterpreterAgendaItem getItem() {
		 return item;
	 }

	 private InterpreterAgendaItem item;
}
