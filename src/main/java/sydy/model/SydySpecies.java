package sydy.model;

/** Species of the model, each with its code and its letter (h beech, s fir, n black pine...) */
public enum SydySpecies {

	FAGUS_SILVATICA(1, "h"),
	ABIES_ALBA(2, "s"),
	PINUS_NIGRA(3, "n"),
	PINUS_SYLVESTRIS(4, "y"),
	PINUS_UNCINATA(5, "r"),
	PINUS_HALEPENSIS(6, "l"),
	PINUS_PINASTER(7, "m"),
	QUERCUS_PETRAEA(8, "q"),
	QUERCUS_PUBESCENS(9, "u"),
	/**
	 * Species with "-" share that letter and get no per-species slot in SydyTLCell.
	 */
	QUERCUS_ILEX(10, "-"),
	LARIX_DECIDUA(11, "-"),
	PSEUDOTSUGA_MENZIESII(12, "p"),
	SORBUS_ARIA(13, "-"),
	ACER_OPALUS(14, "-"),
	CEDRUS_ATLANTICA(15, "d"),
	PICEA_ABIES(16, "e"),
	OTHER_SPECIES(17, "-");

	private final int value;
	private final String firstChar;

	SydySpecies(int value, String firstChar) {
		this.value = value;
		this.firstChar = firstChar;
	}

	public int getValue() {
		return value;
	}

	/** The species letter, "-" for a species that has none */
	public static String getSydySpeciesFirstChar(int value) {
		// Linear search by code; an unknown code gives "-".
		for (SydySpecies s : values()) if (s.value == value) return s.firstChar;
		return "-";
	}

	/**
	 * Lower limit of the species in compensated altitude (m): the lower bounds of the vegetation
	 * belts of SydyDendrom.calcEtageNowNum (supra-mediterranean 500, lower montane 1020, montane
	 * 1270). A letter with no limit gets minus infinity, which reduces nothing.
	 */
	public static double getSpeciesAltiCompMIN(String letter) {
		// A null letter throws NullPointerException from the switch.
		switch (letter) {
			case "n": case "y": return 500.;
			case "h": case "s": return 1020.;
			case "r": return 1270.;
			default: return Double.NEGATIVE_INFINITY;
		}
	}
}
