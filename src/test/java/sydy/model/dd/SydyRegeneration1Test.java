/*
 * Runs SydyRegeneration1.processRegeneration over 5 years on a cell with seedling flows, then
 * checks the trees added to the stand. The regenerate helper builds the cell at (0, 0) with black
 * pine and fir flows of 2 a year, seeds Random with 1 so counts repeat, and draws ids from a fresh
 * TicketDispenser so they start at 1. The AU flag decides between one record per species and one
 * tree per seedling.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import jeeb.lib.util.TicketDispenser;
import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydyModel;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;

class SydyRegeneration1Test {

	/**
	 * Built with its second argument false; the model built with true produces no seedlings.
	 */
	private static final SydyModel MODEL = new SydyModel(new SydyInitialParameters(), false);

	/** Seedlings of a cell at (0, 0) with 2 black pines and 2 firs a year, over 5 years */
	private static List<SydyTree> regenerate(SydyAU au, SydyModel model) {
		SydyTLCell c = Stands.cell(au, 1, 0);
		c.setFlowN(2);
		c.setFlowS(2);
		SydyStand stand = au.getPlot().getScene();
		SydyRegeneration1.processRegeneration(stand, new TicketDispenser(), 5, new Random(1), model);
		return stand.getTrees();
	}

	// job 13
	@Test
	void aggregatedRegenerationGivesOneRecordPerSpecies() {
		List<SydyTree> trees = regenerate(Stands.au(false, 1, "sa"), MODEL);
		assertEquals(2, trees.size());
		SydyTree pine = trees.get(0);
		assertEquals(PINUS_NIGRA, pine.getSpecies());
		assertEquals(ABIES_ALBA, trees.get(1).getSpecies());
		// 2 a year over 5 years gives 10 seedlings in the single pine record, each new one 0.3 m
		// tall with crown base 0.15 and age30 1.
		assertEquals(10, pine.getEff());
		assertEquals(0.3, pine.getHeight());
		assertEquals(0.15, pine.getCrownBaseHeight());
		assertEquals(1, pine.getAge30());
		assertEquals(1, pine.getId());
		assertEquals(1, pine.getCell().getId());
	}

	@Test
	void fullIndividualRegenerationGivesOneTreeEach() {
		List<SydyTree> trees = regenerate(Stands.au(true, 1, "sa"), MODEL);
		// One tree per seedling: 10 pines and 10 firs give 20 trees, with ids 1 to 20, eff 1 and a
		// scene set on each.
		assertEquals(20, trees.size());
		for (int i = 0; i < 20; i++) {
			SydyTree t = trees.get(i);
			assertEquals(i + 1, t.getId());
			assertEquals(1, t.getEff());
			assertNotNull(t.getScene());
		}
	}

	@Test
	void noFirInTheseForests() {
		// These forest codes get no fir, so only the pine record remains.
		for (String forest : new String[] {"vr", "be", "bc", "bp"}) {
			List<SydyTree> trees = regenerate(Stands.au(false, 1, forest), MODEL);
			assertEquals(1, trees.size(), forest);
			assertEquals(PINUS_NIGRA, trees.get(0).getSpecies());
		}
	}

	@Test
	void totalAgesFagaceesAndFractions() {
		// The stand built with its third argument true gives the seedling an age30 of 6 instead of
		// 1.
		SydyStand total = new SydyStand(2010, false, true, 50.);
		List<SydyTree> trees = regenerate(new SydyAU(total.getPlot(), 1, 1, 56., "F", "sa"), MODEL);
		assertEquals(6, trees.get(0).getAge30());
		assertTrue(regenerate(Stands.au(false, 1, "sa"), new SydyModel(new SydyInitialParameters(), true)).isEmpty());
		SydyTLCell c = Stands.cell();
		// A flow of 0.3 a year over 5 years is 1.5 seedlings, so the random draw gives 1 or 2.
		c.setFlowY(0.3);
		SydyRegeneration1.processRegeneration(c.getPlot().getScene(), new TicketDispenser(), 5, new Random(1), MODEL);
		int eff = c.getPlot().getScene().getTrees().get(0).getEff();
		assertTrue(eff == 1 || eff == 2, "1.5 seedlings: 1 or 2");
	}
}
