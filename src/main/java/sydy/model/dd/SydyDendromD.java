package sydy.model.dd;

import sydy.model.SydySpecies;

/** Bark: diameters and increments over and under bark, from the lines of SydyDendromAnx.calcDsurEc */
public class SydyDendromD {

	/** Slope of the species line Dsur = f(Dsou) */
	private static double slope(SydySpecies s) {
		// Holds only if calcDsurEc is linear in Dsou; for beech the slope is 1.032247902. A zero
		// slope makes the divisions below infinite or NaN.
		return SydyDendromAnx.calcDsurEc(s, 1.) - SydyDendromAnx.calcDsurEc(s, 0.);
	}

	/** Diameter under bark from the diameter over bark (inverse of calcDsurEc) */
	public static double calcDsouEc(SydySpecies s, double Dsur) {
		return (Dsur - SydyDendromAnx.calcDsurEc(s, 0.)) / slope(s);
	}

	/** Increment over bark from an increment under bark, in the same unit */
	public static double calcDDsurEc(SydySpecies s, double dDsou) {
		return slope(s) * dDsou;
	}

	/** Increment under bark from an increment over bark, in the same unit */
	public static double calcDDsousEc(SydySpecies s, double dDsur) {
		return dDsur / slope(s);
	}
}
