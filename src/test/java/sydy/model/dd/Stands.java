package sydy.model.dd;

import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.si.SydyTLCSite;

/** Stands for the tests, joined as the library's callers join them */
class Stands {

	/**
	 * Shared and left at defaults: no climate change, Cells 0.
	 */
	static final SydyInitialParameters SETTINGS = new SydyInitialParameters();

	/** The AU (number 1, radius 56 m) of a new stand at 2010 with cells of 50 m */
	static SydyAU au(boolean fullIndiv, int grid, String forest) {
		// A new stand on each call, so tests never share trees or cells.
		SydyStand stand = new SydyStand(2010, fullIndiv, false, 50.);
		return new SydyAU(stand.getPlot(), 1, grid, 56., "F", forest);
	}

	static SydyTLCSite site() {
		SydyTLCSite site = new SydyTLCSite();
		site.alti = 1200; site.BeckerRT = 900; site.nbjrr13 = 100; site.cs = 3; site.Vtx_prof_cm = 60;
		site.dist_rhone = 100; site.m100s = -40; site.pente = 20; site.roc = 1;
		return site;
	}

	/** A TL cell of 50 m at (x, 0) on site(), with its compensated altitude (1233 m) and stand values */
	static SydyTLCell cell(SydyAU au, int id, double x) {
		// z 1200 matches site().alti.
		SydyTLCell c = new SydyTLCell(au, id, x, 0, 1200, 50., site());
		c.setAltiCompNow(SydyDendrom.calcAltiCompNow(c, SETTINGS));
		c.setGha(25); c.setGha9(25); c.setHdom9(16); c.setHmax(18); c.setHmean(12);
		c.setDdom(28); c.setDdom9(28); c.setNdbhha(800); c.setNdbhha9(800);
		c.setEspDom(SydySpecies.PINUS_SYLVESTRIS);
		return c;
	}

	static SydyTLCell cell() {
		// Each call makes its own stand and AU.
		return cell(au(false, 1, "sa"), 1, 0);
	}

	/** A record of eff trees, added to the cell's stand */
	static SydyTree tree(SydyTLCell cell, SydySpecies s, int age30, double h, double dbh, double hcb, int eff) {
		// Built with no stand; addTree then sets it. x, y and z are left at 0.
		SydyTree t = new SydyTree(1, null, age30, h, dbh, 0, 0, 0, s, hcb, eff, 2010);
		cell.getPlot().getScene().addTree(t, cell);
		return t;
	}
}
