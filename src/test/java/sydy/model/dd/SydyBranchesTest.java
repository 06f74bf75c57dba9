/*
 * Checks the branch lists SydyBranches builds from a tree's recorded course of heights, PH1 and
 * PNN, and its small helpers. Each branch is a double array whose slots the assertions pin: the
 * course point it starts from, bounds on its size and angle, and a last slot of 1.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import sydy.model.SydyTree;

class SydyBranchesTest {

	/** A Scots pine grown from 5 m at age 10 to 11 m at age 25 (course 5, 7, 9, 11 m), crown base at 6 m */
	private static SydyTree grownPine() {
		SydyTree t = Stands.tree(Stands.cell(), PINUS_SYLVESTRIS, 10, 5, 10, 6, 1);
		// Three steps of 5 years, +2 m and +2 cm each: ages 10, 15, 20, 25, heights 5, 7, 9, 11 m,
		// dbh 16 cm.
		for (int k = 0; k < 3; k++) t.grow(5, 2, 2);
		return t;
	}

	// job 11: the shoots above the crown base (from 7 and from 9 m) bear the branches
	@Test
	void branchesOfATreeFromItsCourse() throws Exception {
		ArrayList ph1 = SydyBranches.setTreeBranchesPH1(grownPine());
		// Two shoots above the 6 m crown base, 22 branches each.
		assertEquals(2 * 22, ph1.size());
		ArrayList pnn = SydyBranches.setTreeBranchesPNN(grownPine(), 16);
		// PNN draws the count per shoot, at most 7, so only a bound holds.
		assertTrue(pnn.size() <= 2 * 7);
		for (Object o : pnn) {
			double[] b = (double[]) o;
			assertTrue(b[1] == 7 && b[0] == 15 || b[1] == 9 && b[0] == 20);
		}
	}

	@Test
	void ph1BranchesAreAliveAndMeasured() throws Exception {
		for (Object o : SydyBranches.setTreeBranchesPH1(grownPine())) {
			double[] b = (double[]) o;
			assertTrue(b[1] == 7 && b[0] == 15 || b[1] == 9 && b[0] == 20);
			assertTrue(b[2] >= 2 && b[4] >= 5);
			// b[4] is an angle in grades, 200 to a half turn, so b[6] is b[5] over its sine.
			assertEquals(b[5] / Math.sin(Math.PI * b[4] / 200), b[6], 1e-9);
			assertEquals(1.0, b[7]);
		}
		SydyTree young = Stands.tree(Stands.cell(), PINUS_SYLVESTRIS, 10, 5, 10, 2, 1);
		// With no growth the course has a single point and so no shoot.
		assertTrue(SydyBranches.setTreeBranchesPH1(young).isEmpty(), "no shoot yet");
	}

	@Test
	void pnnBranchesStayWithinTheirBounds() {
		// Repeated because PNN gives a different draw on each call.
		for (int k = 0; k < 20; k++)
			for (Object o : SydyBranches.setTreeBranchesPNN(grownPine(), 16)) {
				double[] b = (double[]) o;
				assertTrue(b[2] >= 4);
				assertTrue(b[4] <= 1.25 * b[3] + 1e-9);
				assertTrue(b[6] <= 100 * (11 - b[1]) + 1e-9, "oblique length within the distance to the top");
				assertEquals(1.0, b[7]);
			}
	}

	@Test
	void branchHelpers() {
		// R1 formats to one decimal and R0 to a whole number, as strings.
		assertEquals("12345.7", SydyBranches.R1(12345.67));
		assertEquals("3", SydyBranches.R0(2.6));
		assertEquals(6, SydyBranches.nbbr_ALEP(50));
		assertEquals(1.04, SydyBranches.calc_aimPH1(2), 1e-9);
		assertEquals(5.0, SydyBranches.calc_AB_ALEP(1, 1e6));
		assertEquals(5.0, SydyBranches.calc_AB_PNN(1, 1e6, 50, 1));
		for (int k = 0; k < 200; k++) {
			int n = SydyBranches.nbbr_PNN(100, 100, 80);
			assertTrue(n >= 0 && n <= 7);
			double d = SydyBranches.get1BranchDiameter_ALEP_(8, 16, 14);
			assertTrue(d >= 2);
		}
		assertEquals(0.1 * (5.59 + 0.00994 * 100), SydyBranches.htrel_MaxDx_ALEP(20, 20), 1e-12);
	}
}
