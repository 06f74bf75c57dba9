// Stand-in for the host platform's id dispenser, which no registry serves.
package jeeb.lib.util;

public class TicketDispenser {

	private int last = 0;

	/** 1, 2, 3 ... */
	public int getNext() {
		return ++last;
	}
}
