package sydy.model;

import java.util.ArrayList;
import java.util.Random;

import jeeb.lib.util.Log;

/** Useful functions */
public class SydyUseful {

	/**
	 * Shared and unseeded, so nextGaussian draws differ between runs.
	 */
	private static Random random = new Random();

	/** Writes the message to the log when print is true */
	public static void Logpln(boolean print, String logName, String message) {
		if (print) Log.println(logName + ": " + message);
	}

	public static double nextGaussian() {
		return random.nextGaussian();
	}

	/** The course of the tree, oldest first: its ages (Integer) and its heights (Double) */
	public static ArrayList slurph(SydyTree tree) {
		// Copies are returned, so later calls to grow leave them unchanged; index 0 holds the
		// ages, 1 the heights.
		ArrayList curves = new ArrayList();
		curves.add(new ArrayList<Integer>(tree.ages));
		curves.add(new ArrayList<Double>(tree.heights));
		return curves;
	}
}
