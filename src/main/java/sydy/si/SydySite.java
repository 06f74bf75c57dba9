package sydy.si;

import sydy.model.SydySpecies;
import sydy.model.SydyTLCell;
import sydy.model.dd.SydyDendrom;
import sydy.model.dd.SydyDendromH;

/** Site curves */
public class SydySite {

	/**
	 * Dominant height of the species at age30 on the cell's site: the site index at total age 80
	 * (SydyDendrom.calcHdom80shryn) projected by the species curve. Negative for a species with no
	 * curve.
	 */
	public static double calcHdom(int age30, SydySpecies species, SydyTLCell cell) {
		SydyTLCSite site = cell.getTLCSite();
		// A null site reads as 0 rainy days. Index order of hdom80: 0 fir, 1 beech, 2 mountain
		// pine, 3 Scots pine, 4 black pine.
		double[] hdom80 = SydyDendrom.calcHdom80shryn(cell, cell.getAltiCompNow(), site == null ? 0. : site.nbjrr13);
		if (SydySpecies.ABIES_ALBA.equals(species)) return SydyDendromH.calcHdom_S_ES(age30, 80, hdom80[0], false);
		if (SydySpecies.FAGUS_SILVATICA.equals(species)) return SydyDendromH.calcHdom_H_ES(age30, 80, hdom80[1], false);
		if (SydySpecies.PINUS_UNCINATA.equals(species)) return SydyDendromH.calcHdom_R_ES(age30, 80, hdom80[2], false);
		// Only the Scots pine curve takes the rock class, 0 for a null site.
		if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) return SydyDendromH.calcHdom_Y_ES(age30, 80, hdom80[3], false, site == null ? 0 : site.roc);
		if (SydySpecies.PINUS_NIGRA.equals(species)) return SydyDendromH.calcHdom_N_ES(age30, 80, hdom80[4], false);
		// Any other species, such as spruce, gets -1.
		return -1.;
	}
}
