package sydy.model;

/** Settings of a simulation */
public class SydyInitialParameters {

	public boolean CCWillBeSimulated; // climate change is simulated
	/**
	 * Public fields with no checks; callers set them directly.
	 */
	public int Cells;                 // number of TL cells in one TLC group
}
