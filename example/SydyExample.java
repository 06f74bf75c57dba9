// One short run of the library: a stand of four TL cells, its seedling flows and regeneration,
// then one tree grown over a few steps.
// After `mvn -B package`: java -cp target/classes example/SydyExample.java

import java.util.Random;

import jeeb.lib.util.TicketDispenser;
import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydyModel;
import sydy.model.SydyPlot;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.model.dd.SydyBranches;
import sydy.model.dd.SydyDendrom;
import sydy.model.dd.SydyDendromAnx;
import sydy.model.dd.SydyDendromC;
import sydy.model.dd.SydyDendromH;
import sydy.model.dd.SydyDendromV;
import sydy.model.dd.SydyRegeneration1;
import sydy.model.dd.SydySpread1;
import sydy.si.SydySite;
import sydy.si.SydyTLCSite;

public class SydyExample {

	public static void main(String[] args) {
		// Four TL cells make one TLC group, matching the four cells created below.
		SydyInitialParameters settings = new SydyInitialParameters();
		settings.Cells = 4;
		SydyModel model = new SydyModel(settings, false);
		// Stand at 2010, not in full individual mode and with age not taken as total age; its plot
		// uses cells 50 m wide.
		SydyStand stand = new SydyStand(2010, false, false, 50.);
		SydyPlot plot = stand.getPlot();
		// The AU adds itself to the plot, and each cell constructor below adds the cell to this AU
		// and to the plot, so plot.getCell finds it by id.
		SydyAU au = new SydyAU(plot, 1, 1, 56., "F", "sa");

		// four TL cells of 50 m, each on a site; cell 1 holds mature fir, cell 4 mature Scots pine
		for (int id = 1; id <= 4; id++) {
			SydyTLCSite site = new SydyTLCSite();
			site.alti = 1200; site.BeckerRT = 900; site.nbjrr13 = 100; site.cs = 3; site.Vtx_prof_cm = 60;
			site.dist_rhone = 100; site.m100s = -40; site.pente = 20; site.roc = 1;
			// Cells lie on a 2 by 2 grid: id 1 at (0, 0), 2 at (50, 0), 3 at (0, 50), 4 at (50,
			// 50), so the fir and pine sources sit on a diagonal, about 70.7 m apart centre to
			// centre.
			SydyTLCell c = new SydyTLCell(au, id, 50 * ((id - 1) % 2), 50 * ((id - 1) / 2), 1200, 50., site);
			// The compensated altitude must be set before any site curve reads it through
			// SydySite.calcHdom.
			c.setAltiCompNow(SydyDendrom.calcAltiCompNow(c, settings));
			c.setGha(25); c.setGha9(25); c.setHdom9(16); c.setHmax(18); c.setHmean(12);
			c.setDdom(28); c.setDdom9(28); c.setNdbhha(800); c.setNdbhha9(800);
			c.setEspDom(SydySpecies.PINUS_SYLVESTRIS);
			// Cell 2 names cell 1 as its first regeneration cell; every other cell names cell 4,
			// each at 50 m.
			c.setRegeId(1, id == 2 ? 1 : 4, 50.);
		}
		SydyTLCell fir = plot.getCell(1), pine = plot.getCell(4);
		// Source cells are the ones plot.getSourceList returns; index S holds fir values and index
		// Y Scots pine values.
		fir.setSource(true);
		fir.setGF9s(SydyTLCell.S, 8); fir.setAge30max(SydyTLCell.S, 90);
		pine.setSource(true);
		pine.setGF9s(SydyTLCell.Y, 6); pine.setAge30max(SydyTLCell.Y, 70);

		// The stand argument is null here; addTree below links the record to its stand and cell.
		// The library reads neither position, altitude nor date from it.
		SydyTree tree = new SydyTree(1, null, 40, 14., 20., 80., 80., 1200., SydySpecies.PINUS_SYLVESTRIS, 7., 1, 2010);
		stand.addTree(tree, pine);
		stand.addTree(new SydyTree(2, null, 60, 18., 30., 10., 10., 1200., SydySpecies.ABIES_ALBA, 8., 1, 2010), fir);

		SydySpread1.updateAnnualSeedlingFlows(stand, model);
		for (SydyTLCell c : plot.getCellsAtLevel3())
			System.out.printf("cell %d  flows/yr  fir %.3f  Scots pine %.3f  beech %.3f%n",
					c.getId(), c.getFlowS(), c.getFlowY(), c.getFlowH());

		// New records are counted from this index, which assumes regeneration appends them after
		// the existing ones.
		int before = stand.getTrees().size();
		SydyRegeneration1.processRegeneration(stand, new TicketDispenser(), 5, new Random(1), model);
		int[] added = new int[SydySpecies.values().length];
		// Each record stands for getEff trees, so the sums are tree counts per species.
		for (SydyTree t : stand.getTrees().subList(before, stand.getTrees().size()))
			added[t.getSpecies().ordinal()] += t.getEff();
		for (SydySpecies s : SydySpecies.values())
			if (added[s.ordinal()] > 0) System.out.println("seedlings of " + s + ": " + added[s.ordinal()]);

		// the Scots pine over one step of 5 years
		int step = 5;
		// Dominant heights at the current age30 and five years on; their difference is the site
		// curve's height gain over the step.
		double hdomi = SydySite.calcHdom(tree.getAge30(), tree.getSpecies(), pine);
		double hdomf = SydySite.calcHdom(tree.getAge30() + step, tree.getSpecies(), pine);
		double dH = SydyDendromH.calcHeightGrowth(step, tree, hdomf - hdomi, hdomi, hdomf, false, false, false, false, false);
		double dD = SydyDendromAnx.calcDiameterGrowth_OLD(step, tree, pine, false, false, false, false);
		// Survivors are only printed; the record's eff is not changed.
		int eff = SydyDendrom.Mortality(step, tree, dD, dD, dH, false, false, false, false, false, 25, false);
		System.out.printf("tree 1: height %.1f m, dbh %.1f cm%n", tree.getHeight(), tree.getDbh());
		System.out.printf("  height growth %.2f m, diameter growth %.2f cm, survivors %d of %d%n", dH, dD, eff, tree.getEff());
		System.out.printf("  volume %.3f m3, crown diameter %.2f m%n",
				SydyDendromV.calcVol(tree.getSpecies(), tree.getDbh(), tree.getHeight(), 16, false, false),
				SydyDendromC.calcCrownD(tree));

		// Four steps of 5 years take the pine from age 40 to 60; the dominant heights are
		// recomputed each time because getAge30 returns the age that grow advances. The single
		// step above did not call grow.
		for (int k = 0; k < 4; k++) {
			hdomi = SydySite.calcHdom(tree.getAge30(), tree.getSpecies(), pine);
			hdomf = SydySite.calcHdom(tree.getAge30() + step, tree.getSpecies(), pine);
			dH = SydyDendromH.calcHeightGrowth(step, tree, hdomf - hdomi, hdomi, hdomf, false, false, false, false, false);
			dD = SydyDendromAnx.calcDiameterGrowth_OLD(step, tree, pine, false, false, false, false);
			tree.grow(step, dH, dD);
		}
		// Branches are built from the recorded course of heights, with the pine cell's Hdom9 of 16
		// m.
		System.out.printf("after 20 years: age %d, height %.1f m, dbh %.1f cm, %d branches%n", tree.getAge(),
				tree.getHeight(), tree.getDbh(), SydyBranches.setTreeBranchesPNN(tree, pine.getHdom9()).size());
	}
}
