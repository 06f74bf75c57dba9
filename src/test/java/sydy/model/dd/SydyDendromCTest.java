/*
 * Tests SydyDendromC: crown base height by species and by the two flags of calcHcb, crown diameter
 * by species, the crown shapes drawn for a tree, and the stem curve. The shape tests call crownSh1
 * and crownSh2 with the same arguments, 0, 0, 15, 5, 4, so the cone and its base can be compared
 * by their bounds.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.sydyfag.SydyFgAllometryCalculator;

class SydyDendromCTest {

	// job 6
	@Test
	void crownDimensions() {
		assertEquals(8.2, SydyDendromC.calcHcb(50, PINUS_NIGRA, 30, 15, false, false), 0.05);
		assertEquals(10.6, SydyDendromC.calcHcb(50, FAGUS_SILVATICA, 25, 20, false, false), 0.05);
		SydyTree fir = Stands.tree(Stands.cell(), ABIES_ALBA, 40, 15, 20, 10, 1);
		assertEquals(4.02, SydyDendromC.calcCrownD(fir), 0.01);
		// The crown radius is half the crown diameter.
		assertEquals(2.01, fir.getCrownRadius(), 0.01);
	}

	@Test
	void crownBaseHeightBranchesAndFlags() {
		// Pinned values for the flagged branches: with the first flag a fir 1.2 m tall gets 0.6 m
		// and one 15 m tall gets 0; the second flag alone gives 6 m.
		assertEquals(0.6, SydyDendromC.calcHcb(50, ABIES_ALBA, 2, 1.2, true, false));
		assertEquals(15 * Math.exp(-(2.1523 + 1896.2 / 55) * 0.02), SydyDendromC.calcHcb(50, ABIES_ALBA, 30, 15, false, false), 1e-9);
		// Spruce shares the black pine formula.
		assertEquals(SydyDendromC.calcHcbPinNoir(50, 30, 15), SydyDendromC.calcHcb(50, PICEA_ABIES, 30, 15, false, false));
		// The cap at 0.9 times the height gives 0.9 × 15 = 13.5 m.
		assertEquals(13.5, SydyDendromC.calcHcb(1000, PINUS_NIGRA, 5, 15, false, false), 1e-9, "capped at 0.9 ht");
		// With the flags set, oak and beech take their crown base from the FAGACEES oak allometry.
		assertEquals(SydyFgAllometryCalculator.calcHbhForOak(15, 30), SydyDendromC.calcHcb(50, QUERCUS_PETRAEA, 30, 15, true, true));
		assertEquals(SydyFgAllometryCalculator.calcHbhForOak(15, 30), SydyDendromC.calcHcb(50, FAGUS_SILVATICA, 30, 15, true, false));
		assertEquals(0.0, SydyDendromC.calcHcb(50, ABIES_ALBA, 30, 15, true, false));
		assertEquals(6.0, SydyDendromC.calcHcb(50, ABIES_ALBA, 30, 15, false, true));
	}

	@Test
	void crownDiameterBranches() {
		SydyTLCell c = Stands.cell();
		// Age30 0 gives a fixed 0.2 m.
		assertEquals(0.2, SydyDendromC.calcCrownD(Stands.tree(c, ABIES_ALBA, 0, 15, 20, 10, 1)));
		// Crown length 15 − 7 = 8 m, times 0.6.
		assertEquals(4.8, SydyDendromC.calcCrownD(Stands.tree(c, ABIES_ALBA, 40, 15, 20, 7, 1)), 1e-9, "0.6 of the crown length");
		SydyTree pine = Stands.tree(c, PINUS_UNCINATA, 40, 15, 20, 11, 1);
		// Mountain pine takes three quarters of 4.02 m.
		assertEquals(0.75 * 4.02, SydyDendromC.calcCrownD(pine), 0.01);
		SydyTree black = Stands.tree(c, PINUS_NIGRA, 40, 15, 20, 11, 1);
		assertEquals(SydyDendromC.calcCrownDPinNoir3e(black), SydyDendromC.calcCrownD(black));
		assertNotEquals(SydyDendromC.calcCrownDPinNoir3e(black), SydyDendromC.calcCrownDPinNoir5e(black));
		// A crown 0.01 m long gives 0.1 m.
		assertEquals(0.1, SydyDendromC.calcCrownDPinNoir5e(Stands.tree(c, PINUS_NIGRA, 40, 15, 20, 14.99, 1)));
		SydyTree beech = Stands.tree(c, FAGUS_SILVATICA, 40, 15, 20, 11, 1);
		assertEquals(2 * 15 * (0.3439 - 0.3335 * Math.exp(-2169.1 / (50. * 50.))), SydyDendromC.calcCrownD(beech), 1e-9);
	}

	// job 7
	@Test
	void crownOutlineOfAFir() {
		SydyTree fir = Stands.tree(Stands.cell(), ABIES_ALBA, 40, 15, 20, 5, 1);
		Rectangle2D b = SydyDendromC.crownSh1(fir, 0, 0, 15, 5, 4).getBounds2D();
		// The cone runs from the centre of the base arc, 6 m, to the top at 15 m, and spans the
		// diameter of 4 m about x = 0.
		assertEquals(new Rectangle2D.Double(-2, 6, 4, 9), b);
		Arc2D base = (Arc2D) SydyDendromC.crownSh2(fir, 0, 0, 15, 5, 4);
		// The base is an arc in a 4 by 2 frame from 5 to 7 m.
		assertEquals(new Rectangle2D.Double(-2, 5, 4, 2), base.getFrame());
	}

	@Test
	void outlinesBySpecies() {
		SydyTLCell c = Stands.cell();
		Shape beech = SydyDendromC.crownSh1(Stands.tree(c, FAGUS_SILVATICA, 40, 15, 20, 5, 1), 0, 0, 15, 5, 4);
		assertEquals(-180, ((Arc2D) beech).getAngleExtent());
		SydyTree sorbus = Stands.tree(c, SORBUS_ARIA, 40, 15, 20, 5, 1);
		// Sorbus gets a full ellipse and no base shape.
		assertEquals(360, ((Arc2D) SydyDendromC.crownSh1(sorbus, 0, 0, 15, 5, 4)).getAngleExtent());
		assertNull(SydyDendromC.crownSh2(sorbus, 0, 0, 15, 5, 4));
		SydyTree pinaster = Stands.tree(c, PINUS_PINASTER, 40, 15, 20, 5, 1);
		// the cone widens at age 40% of the crown length
		assertEquals(9, SydyDendromC.crownSh1(pinaster, 0, 0, 15, 5, 4).getBounds2D().getY());
		assertEquals(8, ((Arc2D) SydyDendromC.crownSh2(pinaster, 0, 0, 15, 5, 4)).getHeight());
	}

	@Test
	void stemCurveOfPinesKeepsItsShapePerTree() {
		SydyTLCell c = Stands.cell();
		SydyTree pinaster = Stands.tree(c, PINUS_PINASTER, 40, 15, 20, 5, 1);
		CubicCurve2D a = (CubicCurve2D) SydyDendromC.troncCourbe(pinaster, 0, 0, 5, 15, "x");
		CubicCurve2D b = (CubicCurve2D) SydyDendromC.troncCourbe(pinaster, 0, 0, 5, 15, "x");
		// Two calls on the same tree give the same control point.
		assertEquals(a.getCtrlX1(), b.getCtrlX1());
		assertEquals(5, a.getY2());
		CubicCurve2D lollypop = (CubicCurve2D) SydyDendromC.troncCourbe(pinaster, 0, 0, 5, 15, "SydyLollypop");
		// The SydyLollypop mode widens the bend 2.5 times.
		assertEquals(2.5 * a.getCtrlX1(), lollypop.getCtrlX1(), 1e-9);
		Line2D fir = (Line2D) SydyDendromC.troncCourbe(Stands.tree(c, ABIES_ALBA, 40, 15, 20, 5, 1), 1, 2, 5, 15, "x");
		// For fir the stem is a straight line ending at the y offset 2 plus the crown base 5.
		assertEquals(7, fir.getY2());
	}
}
