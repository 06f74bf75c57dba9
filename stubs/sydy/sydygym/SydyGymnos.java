// Plain stand-in for the GYMNOS growth model (Douglas fir), a whole model of its own that is not
// rebuilt here: each member computes its answer from its arguments with a plain formula, keeping
// only the contract that this library relies on.
package sydy.sydygym;

public class SydyGymnos {

	/** Density index from the girth c = PI * Dg (cm); calcNhafromRdiDgGYM is its inverse from Dg. */
	public static double calcRdiGYM(double c, double Nha) {
		return Nha * Math.pow(c / (25. * Math.PI), 1.6);
	}

	public static double calcNhafromRdiDgGYM(double Rdi, double Dg) {
		return Rdi / Math.pow(Dg / 25., 1.6);
	}

	/** Crown base height (m), 40% of the height. */
	public static double calcHbhGYM(double ht) {
		return 0.4 * ht;
	}

	/** Stem volume (m3) from the diameter (cm) and the dominant height (m). */
	public static double tariff(double d_cm, double Hdom) {
		return Math.max(0., 0.42 * Math.PI * d_cm * d_cm / 40000. * Hdom);
	}

	/** Dominant height at age, on the curve through (ageRef, hdomRef). */
	public static double calcHDom(double hdomRef, double ageRef, double age) {
		return hdomRef * (1. - Math.exp(-0.025 * age)) / (1. - Math.exp(-0.025 * ageRef));
	}
}
