package sydy.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The plot of a stand: its AUs (level 2) and its TL cells (level 3) */
public class SydyPlot {

	/** A cell id with a distance */
	public static class IdDist {
		public int id;
		public double dist;

		public IdDist(int id, double dist) {
			this.id = id;
			this.dist = dist;
		}
	}

	private SydyStand scene;
	private double cellWidth;
	private List<SydyAU> aus = new ArrayList<SydyAU>();
	private List<SydyTLCell> cells = new ArrayList<SydyTLCell>();
	private Map<Integer, SydyTLCell> cellById = new HashMap<Integer, SydyTLCell>();
	/**
	 * Order N, Y, R, H, S (0 to 4), not the letter order of setExtFlows.
	 */
	private double[] extFlow = new double[5]; // external seed flows, indexed as SydyTLCell's

	SydyPlot(SydyStand scene, double cellWidth) {
		this.scene = scene;
		this.cellWidth = cellWidth;
	}

	void addAU(SydyAU au) {aus.add(au);}

	void addCell(SydyTLCell c) {
		cells.add(c);
		// A second cell with the same id replaces the first in lookup, but both stay in the list.
		cellById.put(c.getId(), c);
	}

	public SydyStand getScene() {return scene;}
	public double getCellWidth() {return cellWidth;}
	/**
	 * null for an id with no cell.
	 */
	public SydyTLCell getCell(int id) {return cellById.get(id);}
	public List<SydyAU> getCellsAtLevel2() {return aus;}
	public List<SydyTLCell> getCellsAtLevel3() {return cells;}

	/** The ids (Integer) of the source cells */
	public Vector getSourceList() {
		// Built afresh on each call, in cell order, holding Integer ids.
		Vector ids = new Vector();
		for (SydyTLCell c : cells) if (c.isSource()) ids.add(c.getId());
		return ids;
	}

	/** External seed flows: h beech, s fir, n black pine, y Scots pine, r mountain pine */
	public void setExtFlows(double h, double s, double n, double y, double r) {
		// Arguments come in h, s, n, y, r order but are stored at the cell indexes: n at 0, y 1, r
		// 2, h 3, s 4.
		extFlow = new double[] {n, y, r, h, s};
	}

	public double getExtFlowH() {return extFlow[SydyTLCell.H];}
	public double getExtFlowS() {return extFlow[SydyTLCell.S];}
	public double getExtFlowN() {return extFlow[SydyTLCell.N];}
	public double getExtFlowY() {return extFlow[SydyTLCell.Y];}
	public double getExtFlowR() {return extFlow[SydyTLCell.R];}
}
