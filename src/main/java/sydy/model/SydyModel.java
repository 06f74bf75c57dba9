package sydy.model;

/** The model: its settings, and whether FAGACEES takes the broadleaves */
public class SydyModel {

	private SydyInitialParameters settings;
	private boolean usingFAGACEES;

	/**
	 * The settings object is kept as passed, so later changes to its fields are seen here.
	 */
	public SydyModel(SydyInitialParameters settings, boolean usingFAGACEES) {
		this.settings = settings;
		this.usingFAGACEES = usingFAGACEES;
	}

	public boolean isUsingFAGACEES() {return usingFAGACEES;}
	public SydyInitialParameters getSydyInitialParameters() {return settings;}
}
