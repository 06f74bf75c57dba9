/*
 * Checks SydySpread1's seedling flows. A source cell spreads seed to the plot's cells by distance,
 * a cell with a regeneration id copies the flows of its regeneration cell, and the plot's external
 * flows are the floor when no source counts. The plot helper places cells 1 to 3 at 0, 50 and 100
 * m; updateAnnualSeedlingFlows and its _NEW version differ in whether a young source counts.
 * setFlows123 averages the flows of a −99 grid's regeneration cells by distance, and the calcFlow
 * functions cut flows by altitude.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import org.junit.jupiter.api.Test;

import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydyModel;
import sydy.model.SydyPlot;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;

class SydySpread1Test {

	private static SydyModel model(boolean fagacees) {
		SydyInitialParameters p = new SydyInitialParameters();
		p.Cells = 4;
		return new SydyModel(p, fagacees);
	}

	/** Cells 1, 2, 3 at 0, 50 and 100 m: mature fir on 1, Scots pine under 40 years on 3; 2 takes after 1 */
	private static SydyPlot plot() {
		SydyAU au = Stands.au(false, 1, "sa");
		SydyTLCell fir = Stands.cell(au, 1, 0);
		SydyTLCell other = Stands.cell(au, 2, 50);
		SydyTLCell pine = Stands.cell(au, 3, 100);
		// The fir source has GF9s 10 and age30max 90; the pine source's age30max of 20 keeps it
		// from counting in the first version.
		fir.setSource(true);
		fir.setGF9s(SydyTLCell.S, 10);
		fir.setAge30max(SydyTLCell.S, 90);
		pine.setSource(true);
		pine.setGF9s(SydyTLCell.Y, 10);
		pine.setGFs(SydyTLCell.Y, 25);
		pine.setAge30max(SydyTLCell.Y, 20);
		// Cell 2 has cell 1, 50 m away, as its regeneration cell in slot 1, so it takes cell 1's
		// flows.
		other.setRegeId(1, 1, 50);
		// Of the plot's external flows only the fourth, the pine flow of 0.5, is nonzero.
		au.getPlot().setExtFlows(0, 0, 0, 0.5, 0);
		return au.getPlot();
	}

	// job 12
	@Test
	void seedlingFlowsOverThePlot() {
		SydyPlot plot = plot();
		SydySpread1.updateAnnualSeedlingFlows(plot.getScene(), model(false));
		double own = plot.getCell(1).getFlowS();
		// Cell 1's own fir flow lies between 3 and 4.1; cell 3, 100 m away, gets less but more
		// than 0.1.
		assertTrue(own > 3 && own < 4.1, "" + own);
		assertEquals(own, plot.getCell(2).getFlowS(), "taken after its regeneration cell");
		double far = plot.getCell(3).getFlowS();
		assertTrue(far > 0.1 && far < own, "" + far);
		assertEquals(0.5, plot.getCell(3).getFlowY(), "a pine under 40 is no source: external flow only");
	}

	@Test
	void fagaceesLeavesTheFlowsAlone() {
		SydyPlot plot = plot();
		SydySpread1.updateAnnualSeedlingFlows(plot.getScene(), model(true));
		assertEquals(0.0, plot.getCell(1).getFlowS());
	}

	@Test
	void flowsPerSpeciesTakeTheNearestSourceWhateverItsAge() {
		SydyPlot plot = plot();
		// A fourth fir source 2000 m away takes its own seed, so its fir flow stays above 3.
		SydyTLCell farFir = Stands.cell(plot.getCell(1).getMother(), 4, 2000);
		farFir.setSource(true);
		farFir.setGF9s(SydyTLCell.S, 10);
		SydySpread1.updateAnnualSeedlingFlows_NEW(plot.getScene(), model(false));
		assertTrue(farFir.getFlowS() > 3, "its own fir, not the one 2000 m away");
		// In the _NEW version the young pine counts, lifting cell 3's pine flow above the 0.5
		// external flow.
		assertTrue(plot.getCell(3).getFlowY() > 0.5);
		assertEquals(plot.getCell(1).getFlowS(), plot.getCell(2).getFlowS());
		// With no beech source and an external beech flow of 0, the beech flow stays 0.
		assertEquals(0.0, plot.getCell(1).getFlowH());
	}

	@Test
	void cellsOfA99GridAverageTheirRegenerationCellsByDistance() {
		SydyAU sources = Stands.au(false, 1, "sa");
		double[] flows = {10, 4, 0};
		for (int id = 1; id <= 3; id++) {
			SydyTLCell c = Stands.cell(sources, id, 50 * id);
			c.setSource(true);
			c.setFlowH(flows[id - 1]);
		}
		SydyPlot plot = sources.getPlot();
		// An AU whose grid is −99: its cells take their flows from their regeneration cells.
		SydyAU grid99 = new SydyAU(plot, 2, -99, 56., "F", "sa");
		SydyTLCell three = Stands.cell(grid99, 4, 0);
		three.setRegeId(1, 1, 0);
		three.setRegeId(2, 2, 50);
		three.setRegeId(3, 3, 150);
		SydyTLCell one = Stands.cell(grid99, 5, 0);
		one.setRegeId(1, 2, 30);
		SydySpread1.setFlows123(plot);
		// The weights are 1 / (d + 50): 0.02, 0.01 and 0.005 sum to 0.035, and 10 × 0.02 + 4 ×
		// 0.01 = 0.24; a single regeneration cell is copied as is, giving 4.
		assertEquals(0.24 / 0.035, three.getFlowH(), 1e-9);
		assertEquals(4.0, one.getFlowH(), 1e-9);
		assertEquals(10.0, plot.getCell(1).getFlowH(), "a source of another grid keeps its flows");
	}

	@Test
	void flowsWithNoSourceAndTheAltitudeFilter() {
		SydyTLCell c = Stands.cell();
		SydyPlot plot = c.getPlot();
		plot.setExtFlows(2, 2, 2, 2, 2);
		// With no source in reach every species gets the plot's external flow of 2, except spruce,
		// which gets 0.
		assertEquals(2.0, SydySpread1.calcFlowH(Double.MAX_VALUE, 0, c, plot));
		assertEquals(2.0, SydySpread1.calcFlowSpecies(PINUS_NIGRA, Double.MAX_VALUE, 0, c, plot));
		assertEquals(0.0, SydySpread1.calcFlowSpecies(PICEA_ABIES, Double.MAX_VALUE, 0, c, plot));
		c.setAltiCompNow(1020 - 50); // 50 m below the lower limit of beech and fir
		// 50 m below the limit halves the beech and fir flows to 1, while Scots pine keeps 2.
		assertEquals(1.0, SydySpread1.calcFlowH(Double.MAX_VALUE, 0, c, plot), 1e-9);
		assertEquals(1.0, SydySpread1.calcFlowS(Double.MAX_VALUE, 0, c, plot), 1e-9);
		assertEquals(2.0, SydySpread1.calcFlowY(Double.MAX_VALUE, 0, c, plot));
		// At 450 m mountain pine gets 0 and black pine is halved to 1.
		c.setAltiCompNow(450);
		assertEquals(0.0, SydySpread1.calcFlowR(Double.MAX_VALUE, 0, c, plot));
		assertEquals(1.0, SydySpread1.calcFlowN(Double.MAX_VALUE, 0, c, plot), 1e-9);
		SydyTLCell noSite = new SydyTLCell(c.getMother(), 9, 0, 0, 0, 50., null);
		// A cell with no site skips the altitude filter and keeps 2.
		assertEquals(2.0, SydySpread1.calcFlowR(Double.MAX_VALUE, 0, noSite, plot));
	}
}
