/*
 * Holds a stand at one date: its tree records, the plot it creates, two mode flags and stand-level
 * Gha, Ddom and Hdom set by callers. Trees reach the stand only through addTree, which also ties
 * each record to its cell.
 */
package sydy.model;

import java.util.ArrayList;
import java.util.List;

/** A stand at a date: its plot and its trees */
public class SydyStand {

	private int date;
	private boolean modeFullIndiv;
	private boolean ageIsTotalAge;
	private SydyPlot plot;
	private List<SydyTree> trees = new ArrayList<SydyTree>();
	private int initialDateFAG;
	private double gha;
	private double ddom;
	private double hdom;

	public SydyStand(int date, boolean modeFullIndiv, boolean ageIsTotalAge, double cellWidth) {
		this.date = date;
		this.modeFullIndiv = modeFullIndiv;
		this.ageIsTotalAge = ageIsTotalAge;
		// The plot keeps a back reference, so getPlot().getScene() returns this stand.
		this.plot = new SydyPlot(this, cellWidth);
	}

	/** The tree joins the stand and the cell */
	public void addTree(SydyTree tree, SydyTLCell cell) {
		trees.add(tree);
		// Overwrites any stand given to the tree's constructor; adding the same record twice lists
		// it twice.
		tree.scene = this;
		tree.cell = cell;
	}

	public List<SydyTree> getTrees() {return trees;}
	public SydyPlot getPlot() {return plot;}
	public int getDate() {return date;}
	public boolean getModeFullIndiv() {return modeFullIndiv;}
	public boolean getAgeIsTotalAge() {return ageIsTotalAge;}
	public int getInitialDateFAG() {return initialDateFAG;}
	public void setInitialDateFAG(int d) {initialDateFAG = d;}
	public double getGha() {return gha;}
	public void setGha(double v) {gha = v;}
	public double getDdom() {return ddom;}
	public void setDdom(double v) {ddom = v;}
	public double getHdom() {return hdom;}
	public void setHdom(double v) {hdom = v;}
}
