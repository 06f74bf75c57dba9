/*
 * Tests SydyDendromAnx's diameter growth over a step for several species and edge cases, the site
 * curves of SydySite against the index from SydyDendrom.calcHdom80shryn, height-diameter relations
 * and the bark conversions of SydyDendromD. Trees come from Stands, so each cell holds Gha9 25,
 * Hdom9 16, Ddom9 28, Hmean 12 and 800 stems per ha.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import org.junit.jupiter.api.Test;

import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.si.SydySite;

class SydyDendromAnxTest {

	private static double growth(int step, SydyTree t) {
		// Growth on the tree's own cell, with all four flags false.
		return SydyDendromAnx.calcDiameterGrowth_OLD(step, t, t.getCell(), false, false, false, false);
	}

	// job 14
	@Test
	void diameterGrowthOverAStep() {
		double dD = growth(5, Stands.tree(Stands.cell(), PINUS_SYLVESTRIS, 40, 14, 20, 7, 1));
		assertTrue(dD > 0 && dD <= 6.5, "" + dD);
	}

	@Test
	void diameterGrowthBranches() {
		SydyTLCell c = Stands.cell();
		for (SydySpecies s : new SydySpecies[] {ABIES_ALBA, FAGUS_SILVATICA, PINUS_NIGRA, PINUS_UNCINATA, PICEA_ABIES}) {
			double dD = growth(5, Stands.tree(c, s, 40, 14, 20, 7, 1));
			assertTrue(dD > 0 && dD <= 6.5, s + " " + dD);
		}
		// Age30 0 and dbh 0 each give no growth.
		assertEquals(0.0, growth(5, Stands.tree(c, ABIES_ALBA, 0, 14, 20, 7, 1)), "age30 0");
		assertEquals(0.0, growth(5, Stands.tree(c, ABIES_ALBA, 10, 0.5, 0, 0.2, 1)), "no diameter");
		// Past dbh = 2.8 Hdom9 the shared increment is held; the pines' own terms, in metres, still move
		c.setGha9(10);
		// Dbh 45 and 49 both exceed 2.8 × 16 = 44.8 cm, so any shift between them comes from the
		// pine-specific terms.
		for (SydySpecies s : new SydySpecies[] {PINUS_SYLVESTRIS, PINUS_UNCINATA}) {
			double shift = growth(5, Stands.tree(c, s, 40, 14, 45, 4, 1)) - growth(5, Stands.tree(c, s, 40, 14, 49, 4, 1));
			assertTrue(Math.abs(shift) > 0.005, s + " " + shift);
		}
	}

	@Test
	void diameterGrowthBelowFiveCentimetres() {
		SydyTLCell c = Stands.cell();
		for (SydySpecies s : new SydySpecies[] {ABIES_ALBA, PINUS_NIGRA, FAGUS_SILVATICA}) {
			SydyTree t = Stands.tree(c, s, 10, 2, 3, 1, 1);
			double dD = growth(5, t);
			assertTrue(dD > 0, s + " " + dD);
			// Below 5 cm dbh the increment scales with the step, so 10 years give twice 5 years.
			assertEquals(2 * dD, growth(10, t), 1e-9, s + ": a yearly rate");
		}
		SydyTree pine = Stands.tree(c, PINUS_UNCINATA, 10, 2, 3, 1, 1);
		double hdomi = SydySite.calcHdom(10, PINUS_UNCINATA, c);
		double hdomf = SydySite.calcHdom(15, PINUS_UNCINATA, c);
		// Uses the cell's Hmean 12 and 800 stems per ha: 10746 / (12 × 28.28) ≈ 31.7.
		double shbg = 10746 / (12 * Math.sqrt(800));
		assertEquals(100 * (hdomf - hdomi) / 32 * (1 - Math.exp(-0.01 * shbg)), growth(5, pine), 1e-9);
	}

	@Test
	void siteCurveOfEachSpeciesRunsThroughItsIndexAtEighty() {
		SydyTLCell c = Stands.cell();
		double[] index = SydyDendrom.calcHdom80shryn(c, c.getAltiCompNow(), 100);
		SydySpecies[] shryn = {ABIES_ALBA, FAGUS_SILVATICA, PINUS_UNCINATA, PINUS_SYLVESTRIS, PINUS_NIGRA};
		for (int i = 0; i < 5; i++)
			assertEquals(index[i], SydySite.calcHdom(75, shryn[i], c), 1e-9, shryn[i].name());
		// Spruce has no curve in calcHdom, which returns -1.
		assertTrue(SydySite.calcHdom(75, PICEA_ABIES, c) < 0);
	}

	// job 15
	@Test
	void heightDiameterRelationsAndBark() {
		SydyStand stand = Stands.cell().getPlot().getScene();
		stand.setGha(30); stand.setDdom(35); stand.setHdom(25);
		assertEquals(25, SydyDendromAnx.Hauteur_de_diametre(35, stand), 1e-4);
		assertEquals(11.6, SydyDendromAnx.calcHFromD(SORBUS_ARIA, 20), 0.1);
		SydyTree t = Stands.tree(Stands.cell(), ABIES_ALBA, 40, 14, 20, 7, 1);
		// At the cell's Ddom9 of 28 cm a fir gets the cell's Hdom9 of 16 m.
		assertEquals(16, SydyDendromAnx.calcHeightFromDiameter(t, 28), 1e-9);
		assertEquals(20.88, SydyDendromAnx.calcDsurEc(FAGUS_SILVATICA, 20), 0.01);
		assertEquals(1.032247902, SydyDendromD.calcDDsurEc(FAGUS_SILVATICA, 1), 1e-9);
	}

	@Test
	void barkConversionsInvertEachOther() {
		for (SydySpecies s : SydySpecies.values()) {
			// The round trips hold for every species, those with no site curve included.
			assertEquals(20, SydyDendromD.calcDsouEc(s, SydyDendromAnx.calcDsurEc(s, 20)), 1e-9, s.name());
			assertEquals(0.4, SydyDendromD.calcDDsousEc(s, SydyDendromD.calcDDsurEc(s, 0.4)), 1e-12, s.name());
		}
	}
}
