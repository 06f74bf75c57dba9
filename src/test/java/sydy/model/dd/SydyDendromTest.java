/*
 * Checks SydyDendrom's mortality, species limit tables, site climate of a cell, sapwood share and
 * density index, comparing a few SydyDendromH and SydyDendromAnx copies against the same values.
 * The mortality helper runs a 5-step call and returns how many of the cohort survive. Each
 * mortality case sets the cell's Gha9, Hmax, species flag or altitude before building the tree,
 * since the call reads them through the tree's cell. The density index is checked both against its
 * formula and by a round trip through calcNhafromRdiDg.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import org.junit.jupiter.api.Test;

import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;

class SydyDendromTest {

	/**
	 * noHD is the only argument the tests vary; with it on, the H/D rule is dropped.
	 */
	private static int mortality(SydyTree t, boolean noHD) {
		return SydyDendrom.Mortality(5, t, 1, 1, 0.5, false, false, noHD, false, false, 25, false);
	}

	// job 1
	@Test
	void mortalityThinsADenseCohort() {
		SydyTLCell c = Stands.cell();
		c.setGha9(60);
		// With Gha9 at 60, 980 to 982 of 1000 pines survive; the count is checked within a range,
		// not exactly.
		int n = mortality(Stands.tree(c, PINUS_SYLVESTRIS, 40, 14, 20, 7, 1000), false);
		assertTrue(n >= 980 && n <= 982, "" + n);
	}

	@Test
	void mortalityBelowFiveMetresGrowsWithShadeAndStopsAtHmax() {
		SydyTLCell c = Stands.cell();
		c.setGha9(60);
		// A 0.5 m black pine under Gha9 60 keeps only 187 or 188 of 1000.
		int n = mortality(Stands.tree(c, PINUS_NIGRA, 10, 0.5, 0, 0.25, 1000), false);
		assertTrue(n >= 187 && n <= 188, "" + n);
		// Setting Hmax to the tree's own height of 0.5 stops this mortality, so all 1000 survive.
		c.setHmax(0.5);
		assertEquals(1000, mortality(Stands.tree(c, PINUS_NIGRA, 10, 0.5, 0, 0.25, 1000), false));
	}

	@Test
	void mortalityRulesOfLargerTrees() {
		// no competition: the fitted rates of beech and fir are negative, so nothing dies but by the rule tested
		SydyTLCell c = Stands.cell();
		c.setGha9(0);
		// With age30 at 0 no tree dies.
		assertEquals(1000, mortality(Stands.tree(c, FAGUS_SILVATICA, 0, 25, 10, 10, 1000), false), "age30 0");
		// An H/D above 1.05 times the maximum kills the whole cohort; with noHD on, that rule is
		// skipped and all 1000 survive.
		assertEquals(0, mortality(Stands.tree(c, FAGUS_SILVATICA, 40, 25, 10, 10, 1000), false), "H/D over 1.05 max");
		assertEquals(1000, mortality(Stands.tree(c, FAGUS_SILVATICA, 40, 25, 10, 10, 1000), true), "Test3 drops H/D");
		// At age30 201, past Age30Maxi, 2% a year over 5 years leaves 1000 × 0.98^5 ≈ 903.9, so
		// 903 or 904.
		int old = mortality(Stands.tree(c, FAGUS_SILVATICA, 201, 25, 40, 10, 1000), false);
		assertTrue(old == 903 || old == 904, "2% a year past Age30Maxi: " + old);
	}

	@Test
	void mortalityDeclineFollowsTheFlagsAndTheAltitude() {
		SydyTLCell c = Stands.cell();
		c.setGha9(0);
		// The cell's H flag cuts beech to 750 of 1000 but leaves fir at 1000.
		c.setNo(SydyTLCell.H, true);
		assertEquals(750, mortality(Stands.tree(c, FAGUS_SILVATICA, 40, 25, 40, 10, 1000), false));
		assertEquals(1000, mortality(Stands.tree(c, ABIES_ALBA, 40, 25, 40, 10, 1000), false), "flag of another species");
		c.setAltiCompNow(1020 - 150); // 150 m below beech's lower limit
		// With the flag still set, standing 150 m below the limit halves survivors again, from 750
		// to 375.
		assertEquals(375, mortality(Stands.tree(c, FAGUS_SILVATICA, 40, 25, 40, 10, 1000), false));
	}

	// job 2
	@Test
	void speciesLimits() {
		// Beech H/D max at 30 is about 99 within 0.2, and H/D min at 20 about 22.69.
		assertEquals(99.0, SydyDendrom.H_D_max(FAGUS_SILVATICA, 30), 0.2);
		assertEquals(22.69, SydyDendrom.H_D_min(FAGUS_SILVATICA, 20), 0.01);
		assertEquals(27.0, SydyDendrom.H_D_min_Dinf5cm(PINUS_SYLVESTRIS));
		assertEquals(200.0, SydyDendrom.Age30Maxi(ABIES_ALBA));
		assertEquals(80.0, SydyDendrom.GhaMaxi(PINUS_PINASTER));
		// AgeTotfromAge30 adds 1 year for maritime pine (10 to 11) and 5 for holm oak (10 to 15).
		assertEquals(11, SydyDendrom.AgeTotfromAge30(10, PINUS_PINASTER));
		assertEquals(0.035, SydyDendromAnx.IR5max(FAGUS_SILVATICA));
	}

	@Test
	void speciesLimitsByDiameterRange() {
		// Beech H/D max is 150 at diameter 0 and 1000 at 3, and 7.5 gives the same as 5, so the
		// value depends on the diameter range; SydyDendromH's copy must agree at each point.
		assertEquals(150.0, SydyDendrom.H_D_max(FAGUS_SILVATICA, 0));
		assertEquals(1000.0, SydyDendrom.H_D_max(FAGUS_SILVATICA, 3));
		assertEquals(SydyDendrom.H_D_max(FAGUS_SILVATICA, 7.5), SydyDendrom.H_D_max(FAGUS_SILVATICA, 5));
		assertEquals(150.0, SydyDendromH.H_D_max(FAGUS_SILVATICA, 0));
		assertEquals(1000.0, SydyDendromH.H_D_max(FAGUS_SILVATICA, 3));
		assertEquals(SydyDendromH.H_D_max(FAGUS_SILVATICA, 7.5), SydyDendromH.H_D_max(FAGUS_SILVATICA, 5));
		// Holm oak gets 150 for H/D max and 30 for H/D min.
		assertEquals(150.0, SydyDendrom.H_D_max(QUERCUS_ILEX, 30));
		assertEquals(150.0, SydyDendromH.H_D_max(QUERCUS_ILEX, 30));
		assertEquals(SydyDendrom.H_D_max(FAGUS_SILVATICA, 30), SydyDendromH.H_D_max(FAGUS_SILVATICA, 30));
		assertEquals(30.0, SydyDendrom.H_D_min(FAGUS_SILVATICA, 0));
		assertEquals(27.0, SydyDendrom.H_D_min(PINUS_SYLVESTRIS, 5));
		assertEquals(30.0, SydyDendrom.H_D_min(QUERCUS_ILEX, 20));
		assertEquals(30.0, SydyDendromAnx.H_D_min(FAGUS_SILVATICA, 0));
		assertEquals(27.0, SydyDendromAnx.H_D_min(PINUS_SYLVESTRIS, 5));
		assertEquals(SydyDendrom.H_D_min(FAGUS_SILVATICA, 20), SydyDendromAnx.H_D_min(FAGUS_SILVATICA, 20));
		assertEquals(32.0, SydyDendromH.H_D_min_Dinf5cm(QUERCUS_ILEX));
		assertEquals(150.0, SydyDendrom.Age30Maxi(QUERCUS_ILEX));
		assertEquals(1000.0, SydyDendrom.GhaMaxi(QUERCUS_ILEX));
		assertEquals(15, SydyDendrom.AgeTotfromAge30(10, QUERCUS_ILEX));
		assertEquals(0.05, SydyDendromAnx.IR5max(QUERCUS_ILEX));
	}

	// job 3
	@Test
	void siteClimateOfACell() {
		SydyTLCell c = Stands.cell();
		c.getTLCSite().BeckerRT = 1000;
		// With Becker RT 1000 and the default settings, the compensated altitude is 1200 − 26.3 m.
		assertEquals(1200 - 26.3, SydyDendrom.calcAltiCompNow(c, Stands.SETTINGS), 0.1);
		assertEquals(100.0, SydyDendrom.calcNbjrr13Now(c, Stands.SETTINGS));
		assertEquals(15.0076, SydyDendrom.calcHdom80shryn(c, c.getAltiCompNow(), 100)[0], 1e-4);
		// RT 1000 puts 1400 m in belt 24, while the cell's own RT of 900 gives 14.
		assertEquals(24, SydyDendrom.calcEtageNowNum(c, 1400));
	}

	@Test
	void siteClimateUnderClimateChange() {
		// Only cc turns climate change on; Stands.SETTINGS gives the results without it.
		SydyInitialParameters cc = new SydyInitialParameters();
		cc.CCWillBeSimulated = true;
		SydyTLCell c = Stands.cell();
		c.getTLCSite().decaltiAn = 10;
		c.getTLCSite().rrmoy13 = 800;
		c.getTLCSite().decrr13 = -2;
		// Both shifts scale by 10: decaltiAn 10 adds 100 m, and decrr13 −2 lowers the day count by
		// 20 × 0.061566 ≈ 1.23.
		assertEquals(SydyDendrom.calcAltiCompNow(c, Stands.SETTINGS) + 100, SydyDendrom.calcAltiCompNow(c, cc), 1e-9);
		assertEquals(100 - 20 * 0.061566, SydyDendrom.calcNbjrr13Now(c, cc), 1e-9);
		// A cell of the earlier stand gets no shift under cc: both results match the defaults.
		SydyAU au1990 = new SydyAU(new SydyStand(1990, false, false, 50.).getPlot(), 1, 1, 56., "F", "sa");
		SydyTLCell before2000 = new SydyTLCell(au1990, 1, 0, 0, 0, 50., c.getTLCSite());
		assertEquals(SydyDendrom.calcAltiCompNow(before2000, Stands.SETTINGS), SydyDendrom.calcAltiCompNow(before2000, cc));
		assertEquals(100.0, SydyDendrom.calcNbjrr13Now(before2000, cc));
	}

	@Test
	void vegetationBeltsOfTheTwoRtClasses() {
		SydyTLCell c = Stands.cell(); // RT 900, under 925.13 + 0.0108 * 1200: first class
		assertEquals(14, SydyDendrom.calcEtageNowNum(c, 1400));
		// With the first RT class, 300 m maps to 11, 200 to 10, −1 to 1 and 2400 to 18; RT 1000
		// moves 300, 200 and −1 to 21, 20 and 2.
		assertEquals(11, SydyDendrom.calcEtageNowNum(c, 300));
		assertEquals(10, SydyDendrom.calcEtageNowNum(c, 200));
		assertEquals(1, SydyDendrom.calcEtageNowNum(c, -1));
		assertEquals(18, SydyDendrom.calcEtageNowNum(c, 2400));
		c.getTLCSite().BeckerRT = 1000;
		assertEquals(21, SydyDendrom.calcEtageNowNum(c, 300));
		assertEquals(20, SydyDendrom.calcEtageNowNum(c, 200));
		assertEquals(2, SydyDendrom.calcEtageNowNum(c, -1));
	}

	@Test
	void cellsWithNoSite() {
		// With a null site every site value falls back to 0 or to a zeroed array of 5.
		SydyTLCell c = new SydyTLCell(Stands.au(false, 1, "sa"), 1, 0, 0, 0, 50., null);
		assertEquals(0.0, SydyDendrom.calcAltiCompNow(c, Stands.SETTINGS));
		assertEquals(0.0, SydyDendrom.calcNbjrr13Now(c, Stands.SETTINGS));
		assertArrayEquals(new double[5], SydyDendrom.calcHdom80shryn(c, 1000, 100));
		assertEquals(0, SydyDendrom.calcEtageNowNum(c, 1000));
		// The old diameter growth still runs without a site and gives a value above 0 and at most
		// 6.5.
		double dD = SydyDendromAnx.calcDiameterGrowth_OLD(5, Stands.tree(c, PINUS_SYLVESTRIS, 40, 14, 20, 7, 1), c, false, false, false, false);
		assertTrue(dD > 0 && dD <= 6.5, "" + dD);
	}

	// job 4
	@Test
	void sapwoodShareOnTheRadius() {
		// Sapwood share is 100% at 0, 60.8 at 1000, and falls as the argument grows from 10 to 20.
		assertEquals(100.0, SydyDendrom.calcAubierPctOnRadius(0));
		assertEquals(60.8, SydyDendrom.calcAubierPctOnRadius(1000), 0.01);
		assertTrue(SydyDendrom.calcAubierPctOnRadius(10) > SydyDendrom.calcAubierPctOnRadius(20));
	}

	// job 5
	@Test
	void densityIndexRoundTripOfEachBranch() {
		// Each species is run with both flags off, the first on, and the second on;
		// calcNhafromRdiDg must give back the 800 fed to calcRDI.
		for (SydySpecies s : new SydySpecies[] {ABIES_ALBA, PINUS_PINASTER})
			for (boolean[] flags : new boolean[][] {{false, false}, {true, false}, {false, true}}) {
				double rdi = SydyDendrom.calcRDI(800, 30, s, flags[0], flags[1]);
				assertEquals(800, SydyDendrom.calcNhafromRdiDg(rdi, 30, s, flags[0], flags[1]), 1e-6, s + " " + flags[0] + flags[1]);
			}
	}

	@Test
	void densityIndexBranches() {
		// Fir: 800 × (π × 30)^2.002565 / e^16.12188; maritime pine uses 30 directly with exponent
		// 1.711 and divides by e^11.982.
		assertEquals(800 * Math.pow(Math.PI * 30, 2.002565) / Math.exp(16.12188), SydyDendrom.calcRDI(800, 30, ABIES_ALBA, false, false), 1e-9);
		assertEquals(800 * Math.pow(30, 1.711) / Math.exp(11.982), SydyDendrom.calcRDI(800, 30, PINUS_PINASTER, false, false), 1e-9);
		// Once the first flag is on the second has no effect, but the second alone gives a
		// different result.
		assertEquals(SydyDendrom.calcRDI(800, 30, ABIES_ALBA, true, false), SydyDendrom.calcRDI(800, 30, ABIES_ALBA, true, true));
		assertNotEquals(SydyDendrom.calcRDI(800, 30, ABIES_ALBA, true, false), SydyDendrom.calcRDI(800, 30, ABIES_ALBA, false, true));
	}
}
