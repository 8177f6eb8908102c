/*
 * Stand-in for the MultiME runtime: outside code that no registry serves. It holds only what the
 * program calls, classLoaded, which records the names of the classes that announce their loading.
 */
package multime;

import java.util.Vector;

public final class MultiME
{
	private static final Vector loadedClasses = new Vector();

	public static void classLoaded(String name)
	{
		loadedClasses.addElement(name);
	}
}
