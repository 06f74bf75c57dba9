// Stand-in for the host platform's log, which no registry serves: the lines go to standard error.
package jeeb.lib.util;

public class Log {

	public static void println(String s) {
		System.err.println(s);
	}
}
