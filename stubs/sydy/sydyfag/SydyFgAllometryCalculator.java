// Plain stand-in for the allometries of the FAGACEES growth model (oak and beech), a whole model
// of its own that is not rebuilt here: each member computes its answer from its arguments with a
// plain formula, keeping only the contract that this library relies on.
package sydy.sydyfag;

import sydy.model.SydySpecies;

public class SydyFgAllometryCalculator {

	/** Density index: Nha scaled by (Dg / 25 cm)^1.605; calcNhafromRdiDgFAG is its inverse. */
	public static double calcRdiFAG(double Nha, double Dg, SydySpecies species) {
		return Nha * Math.pow(Dg / 25., 1.605);
	}

	public static double calcNhafromRdiDgFAG(double Rdi, double Dg, SydySpecies species) {
		return Rdi / Math.pow(Dg / 25., 1.605);
	}

	/** Crown base height (m): below 0.6 ht, higher for slender trees. */
	public static double calcHbhForOak(double ht, double d) {
		return 0.6 * ht * ht / (ht + 0.4 * d);
	}

	/** Stem volume (m3): form factor times basal area times height. */
	public static double getStemMerchantableVolumeForBeech(double d_cm, double ht_m) {
		return Math.max(0., 0.45 * Math.PI * d_cm * d_cm / 40000. * ht_m);
	}

	public static double getStemMerchantableVolumeForOak(double d_cm, double ht_m) {
		return Math.max(0., 0.42 * Math.PI * d_cm * d_cm / 40000. * ht_m);
	}
}
