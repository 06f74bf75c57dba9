// Stand-in for the host platform's warning box, which no registry serves: the warning goes to
// standard error.
package jeeb.lib.util;

public class Alert {

	public static void print(String s) {
		System.err.println("WARNING: " + s);
	}
}
