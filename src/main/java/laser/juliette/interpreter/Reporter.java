/*
 * Prints timestamped, thread-tagged debug lines to standard output, filtered per component by a
 * numeric system property that defaults to 0, so nothing prints unless that property is set.
 */
package laser.juliette.interpreter;

class Reporter
{
	private static final String propbase = 
		"laser.juliette.interpreter.debug.";
	private static final String compbase = "INTERPRETER";


	static final int ENTRY = 1;
	static final int RETURN = 2;
	static final int PROGRESS = 3;

	static void report (String component, int level, String message) 
	{
		// With the child property set to 2, ENTRY and RETURN messages print but PROGRESS does not.
		if (level <= Integer.parseInt(System.getProperty(propbase + component, "0")))	
			System.out.println (compbase + "(" + component + "):::" +
	       Thread.currentThread().getName() + ":::"
	       + System.currentTimeMillis() + ":::" + " " + message);

	}
	
	static int getLevel (String component)
	{
		return Integer.parseInt (System.getProperty(propbase + component, "0"));
	}
}
