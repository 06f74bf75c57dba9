/*
 * Groups TL cells into one AU of a plot, with its number, grid, group radius and two codes. The
 * constructor adds the AU to its plot, and each new SydyTLCell adds itself here through addCell,
 * so the cell list follows creation order.
 */
package sydy.model;

import java.util.ArrayList;
import java.util.List;

/** An AU (level 2): a group of TL cells */
public class SydyAU {

	private SydyPlot plot;
	private int auNum;
	private int grid;
	private double radiusByTLCgroup;
	private String typp;
	private String vtxForest;
	private List<SydyTLCell> cells = new ArrayList<SydyTLCell>();

	public SydyAU(SydyPlot plot, int auNum, int grid, double radiusByTLCgroup, String typp, String vtxForest) {
		this.plot = plot;
		this.auNum = auNum;
		this.grid = grid;
		this.radiusByTLCgroup = radiusByTLCgroup;
		this.typp = typp;
		this.vtxForest = vtxForest;
		plot.addAU(this);
	}

	/**
	 * Package-private: only the cell constructor fills the list.
	 */
	void addCell(SydyTLCell c) {cells.add(c);}

	public SydyPlot getPlot() {return plot;}
	public int getAUNum() {return auNum;}
	public int getGrid() {return grid;}
	public double getRadiusByTLCgroup() {return radiusByTLCgroup;}
	public String getAUTypp() {return typp;}
	public String getAUVtxForest() {return vtxForest;}
	public List<SydyTLCell> getCells() {return cells;}
}
