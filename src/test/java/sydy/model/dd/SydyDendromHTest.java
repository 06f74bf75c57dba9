/*
 * Checks the height growth, height reduction and dominant height functions of SydyDendromH against
 * hand-worked values, with SydyDendromAnx's 421 variant run beside it. Trees are built on one cell
 * through the Stands helper. The two private helpers fix the leading arguments and pass a final
 * dominant height 1 m above the initial one, so a result of 1.0 means the tree gains as much
 * height as the dominant height. Each dominant height curve is checked through throughAndGrowing,
 * which passes it as a lambda of age alone.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import org.junit.jupiter.api.Test;

import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;

class SydyDendromHTest {

	/**
	 * Turns the four middle flags off, so the caller sets only the last one; the beech test shows
	 * that flag leaves beech growth unchanged.
	 */
	private static double growth(SydyTree t, double hdomi, boolean test5) {
		return SydyDendromH.calcHeightGrowth(5, t, 1., hdomi, hdomi + 1, false, false, false, false, test5);
	}

	/**
	 * Same arguments for the 421 variant, but its last flag is always off; the pine check in
	 * heightGrowthAboveTheThreshold calls it directly to set that flag.
	 */
	private static double growth421(SydyTree t, double hdomi) {
		return SydyDendromAnx.calcHeightGrowth_421(5, t, 1., hdomi, hdomi + 1, false, false, false, false, false);
	}

	// job 9: a tree as tall as the cell's Hdom9 (16 m) grows as much as the dominant height
	@Test
	void heightGrowthOverAStep() {
		SydyTLCell c = Stands.cell();
		assertEquals(1.0, growth(Stands.tree(c, PINUS_SYLVESTRIS, 40, 16, 20, 8, 1), 20, false), 1e-12);
		assertEquals(1.0, growth421(Stands.tree(c, PINUS_SYLVESTRIS, 40, 16, 20, 8, 1), 20), 1e-12);
		// The three calcRetarh checks match (20 − h) / 20 kept between 0 and 0.7: 8/20 = 0.4 here,
		// while 16/20 is held at 0.7 and −5/20 at 0 further down.
		assertEquals(0.4, SydyDendromH.calcRetarh(20, 12), 1e-12);
	}

	@Test
	void heightGrowthAboveTheThreshold() {
		SydyTLCell c = Stands.cell();
		SydyTree beech = Stands.tree(c, FAGUS_SILVATICA, 40, 8, 20, 4, 1);
		// The expected beech growth is the ratio 0.6129 / 0.9249, about 0.663, checked to 1e-3.
		assertEquals(0.6129 / 0.9249, growth(beech, 20, false), 1e-3);
		assertEquals(growth(beech, 20, false), growth(beech, 20, true), "no noise for beech");
		// An initial dominant height of 0 makes the result fall back to 1.0.
		assertEquals(1.0, growth(beech, 0, false), "no initial dominant height");
		assertEquals(0.0, growth(Stands.tree(c, FAGUS_SILVATICA, 0, 8, 20, 4, 1), 20, false), "age30 0");
		// The 421 variant expects 1.5057 − 0.5057 × 2 = 0.4943 for the same beech.
		assertEquals(1.5057 - 0.5057 * 2, growth421(beech, 20), 1e-9);
		assertEquals(1.0, growth421(beech, 0));
		SydyTree pine = Stands.tree(c, PINUS_SYLVESTRIS, 40, 16, 20, 8, 1);
		// For pine the flagged path, even with no initial dominant height, must give a finite
		// number rather than NaN or infinity.
		assertTrue(Double.isFinite(growth(pine, 0, true)), "noise with no initial dominant height");
		assertTrue(Double.isFinite(SydyDendromAnx.calcHeightGrowth_421(5, pine, 1., 0, 1, false, false, false, false, true)));
	}

	@Test
	void heightGrowthOfSmallTreesUnderCover() {
		SydyTLCell c = Stands.cell();
		SydyTree pine = Stands.tree(c, PINUS_SYLVESTRIS, 10, 2, 3, 1, 1);
		// A 2 m pine with no BAL set gets 0.625 of the dominant height gain in both versions.
		assertEquals(0.625, growth(pine, 20, false), 1e-3);
		assertEquals(0.625, growth421(pine, 20), 1e-3);
		// BAL 20 brings growth to exactly 1.0; BAL 49.6 cuts pine to about 0.22, while Sorbus at
		// the same BAL keeps about 0.40.
		pine.setBAL(20);
		assertEquals(1.0, growth(pine, 20, false));
		pine.setBAL(49.6);
		assertEquals(0.22, growth(pine, 20, false), 0.01);
		SydyTree sorbus = Stands.tree(c, SORBUS_ARIA, 10, 2, 3, 1, 1);
		sorbus.setBAL(49.6);
		assertEquals(0.40, growth(sorbus, 20, false), 0.01);
		assertEquals(0.0, growth(Stands.tree(c, PINUS_PINASTER, 10, 2, 3, 1, 1), 20, false), "no curve below the threshold");
		// Fir's expected 0.31 is the case where retarh is held at its 0.7 cap, which
		// calcRetarh(20, 4) shows next.
		double fir = growth(Stands.tree(c, ABIES_ALBA, 10, 2, 3, 1, 1), 20, false);
		assertEquals(0.31, fir, 0.01, "retarh at its 0.7 cap");
		assertEquals(0.7, SydyDendromH.calcRetarh(20, 4));
		assertEquals(0.0, SydyDendromH.calcRetarh(20, 25));
	}

	/**
	 * Lets one helper check any curve: the lambda binds every argument but the age.
	 */
	interface Curve { double at(int age); }

	/**
	 * Two checks per curve: the value at refAge equals ref within 1e-6, and the value ten years
	 * later is strictly greater.
	 */
	private static void throughAndGrowing(String name, Curve c, int refAge, double ref) {
		assertEquals(ref, c.at(refAge), 1e-6, name);
		assertTrue(c.at(refAge + 10) > ref, name);
	}

	// job 10
	@Test
	void dominantHeightCurvesPassThroughTheirReference() {
		throughAndGrowing("S_ES", a -> SydyDendromH.calcHdom_S_ES(a, 100, 20, true), 100, 20);
		// At age 50 the same S_ES curve gives 14.67 m.
		assertEquals(14.67, SydyDendromH.calcHdom_S_ES(50, 100, 20, true), 0.01);
		// The last flag shifts the age: S_ES at 50 with it off equals S_ES at 55 with it on, and
		// M_MP at 40 off equals M_MP at 41 on.
		assertEquals(SydyDendromH.calcHdom_S_ES(55, 100, 20, true), SydyDendromH.calcHdom_S_ES(50, 100, 20, false));
		assertEquals(SydyDendromH.calcHdom_M_MP(41, 50, 20, true), SydyDendromH.calcHdom_M_MP(40, 50, 20, false));
		throughAndGrowing("H_ES", a -> SydyDendromH.calcHdom_H_ES(a, 80, 20, true), 80, 20);
		throughAndGrowing("R_ES", a -> SydyDendromH.calcHdom_R_ES(a, 80, 12, true), 80, 12);
		throughAndGrowing("N_ES", a -> SydyDendromH.calcHdom_N_ES(a, 80, 18, true), 80, 18);
		// Y_ES is checked for roc 1, 2 and 3; roc 5 has no curve and returns the reference height
		// unchanged.
		for (int roc : new int[] {1, 2, 3})
			throughAndGrowing("Y_ES " + roc, a -> SydyDendromH.calcHdom_Y_ES(a, 80, 15, true, roc), 80, 15);
		throughAndGrowing("S_Aigoual", a -> SydyDendromH.calcHdom_S_Aigoual(a, 80, 20, true), 80, 20);
		throughAndGrowing("H_Aigoual", a -> SydyDendromH.calcHdom_H_Aigoual(a, 80, 20, true), 80, 20);
		throughAndGrowing("Y_Aigoual", a -> SydyDendromH.calcHdom_Y_Aigoual(a, 80, 15, true), 80, 15);
		throughAndGrowing("U_Duche", a -> SydyDendromH.calcHdom_U_Duche(a, 80, 10, true), 80, 10);
		throughAndGrowing("L", a -> SydyDendromH.calcHdom_L(a, 60, 14, true), 60, 14);
		throughAndGrowing("M", a -> SydyDendromH.calcHdom_M(a, 40, 18, true), 40, 18);
		throughAndGrowing("N_111", a -> SydyDendromH.calcHdom_N_111(a, 80, 18, true), 80, 18);
		// The lambda adds 15 years, so the reference check calls S_Laurens at 95 while refAge is
		// 80.
		throughAndGrowing("S_Laurens", a -> SydyDendromH.calcHdom_S_Laurens(a + 15, 80, 20, true), 80, 20);
		throughAndGrowing("P_GymDOU", a -> SydyDendromH.calcHdom_P_GymDOU(a, 50, 30, true), 50, 30);
		// Only a 0.1 m tolerance is asked of the quasiLemPP3 curve at its reference.
		assertEquals(18, SydyDendromH.calcHdom_M_quasiLemPP3(40, 40, 18, true), 0.1);
		// D_MEvans at age 59 gives 0.632 of its reference 20, about 12.64 m.
		assertEquals(0.632 * 20, SydyDendromH.calcHdom_D_MEvans(59, 20, true), 0.01);
		assertEquals(25, SydyDendromH.Hauteur_de_diametre(35, 30, 35, 25), 1e-4);
	}

	@Test
	void referenceHeightsAreHeldWithinTheirRange() {
		// A reference of 30 comes back as 27.5 at the reference age, so 27.5 is the ceiling; H_ES
		// brings a reference of 0 up to 5.
		assertEquals(27.5, SydyDendromH.calcHdom_S_ES(100, 100, 30, true), 1e-9);
		assertEquals(5, SydyDendromH.calcHdom_H_ES(80, 80, 0, true), 1e-9);
		assertEquals(15, SydyDendromH.calcHdom_Y_ES(20, 80, 15, true, 5), "no curve for this rock");
		// At age 1 the N_ES curve is held at its floor of 0.1 m.
		assertEquals(0.1, SydyDendromH.calcHdom_N_ES(1, 100, 5, true), "floor of young ages");
		// With the flag off, S_Laurens at age 5 returns 1.3 m.
		assertEquals(1.3, SydyDendromH.calcHdom_S_Laurens(5, 80, 20, false), 1e-9, "before 1.30 m");
	}

	@Test
	void fagaceesCurvesInvertTheirFertility() {
		SydyStand stand = Stands.cell().getPlot().getScene();
		// The NE, NW and Q curves take the stand, so its initial FAG date is set before them.
		stand.setInitialDateFAG(1990);
		// The fertility call inverts the height call of each pair, so height 18 at age 60 gives a
		// fertility that returns 18 at 60 again.
		throughAndGrowing("FagHPYRA", a -> SydyDendromH.calcHdom_H_FagHPYRA(a, 60, 18), 60, 18);
		throughAndGrowing("FagHPYR", a -> SydyDendromH.calcHdom_H_FagHPYR(a, 60, 18), 60, 18);
		throughAndGrowing("FagHNE", a -> SydyDendromH.calcHdom_H_FagHNE(a, 60, 18, stand), 60, 18);
		throughAndGrowing("FagHNW", a -> SydyDendromH.calcHdom_H_FagHNW(a, 60, 18, stand), 60, 18);
		throughAndGrowing("Q_FagC", a -> SydyDendromH.calcHdom_Q_FagC(a, 60, 18, stand), 60, 18);
	}
}
