// Plain stand-in for the dominant height curves of the FAGACEES growth model, a whole model of
// its own that is not rebuilt here. One plain curve shape, scaled by the site index (the height at
// 100 years); each fertility call inverts the height call that goes with it.
package sydy.sydyfag;

public class SydyFgDominantHeightCalculator {

	private static final double BEECH = 0.03;
	private static final double OAK = 0.02;

	/** Height at age over height at 100 years. */
	private static double shape(double age, double rate) {
		return Math.pow(1. - Math.exp(-rate * age), 1.5) / Math.pow(1. - Math.exp(-rate * 100.), 1.5);
	}

	public static double calcBeechFertilityFAG(double hdom, double age, int initialDate, String region) {
		return hdom / shape(age, BEECH);
	}

	public static double HdomFromAgetotAndP4_PyreneesTS1(double age, double p4) {
		return p4 * shape(age, BEECH);
	}

	public static double HdomFromAgetotAndP4_PyreneesTS2(double age, double p4) {
		return p4 * shape(age, BEECH);
	}

	public static double calcBeechDominantHeight(double siteIndex, String region, double age, int initialDate) {
		return siteIndex * shape(age, BEECH);
	}

	public static double calcOakFertilityFAG(double hdom, double age, int initialDate) {
		return hdom / shape(age, OAK);
	}

	public static double calcOakDominantHeight(double siteIndex, double age) {
		return siteIndex * shape(age, OAK);
	}
}
