/*
 * Models one TL cell: its place, width and site, stand values the caller sets, and per-species
 * arrays for basal areas, ages, decline, seed flows and their distances, strengths and source ids.
 * Each per-species array has five slots addressed by the constants N, Y, R, H and S, or through
 * index for a SydySpecies. The constructor registers the cell with its AU and the plot, and the
 * plot's source flags feed getNeighbourSources.
 */
package sydy.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import sydy.si.SydyTLCSite;

/** A TL cell: a cell of the plot's finest grid (level 3), inside one AU */
public class SydyTLCell {

	/** Index of each species in the per-species values (GFs, GF9s, flows...) */
	public static final int N = 0, Y = 1, R = 2, H = 3, S = 4;

	private int id;
	private SydyAU mother;
	private double x, y, z, width;
	private SydyTLCSite site;

	// stand values, set by the caller
	private double gha, gha9, hdom9, hmax, hmean, ddom, ddom9, ndbhha, ndbhha9, altiCompNow;
	private SydySpecies espDom;
	/**
	 * Indexed by N, Y, R, H, S; all zero until set.
	 */
	private double[] gfs = new double[5];
	private double[] gf9s = new double[5];
	private int[] age30max = new int[5];
	private boolean[] no = new boolean[5]; // decline

	// regeneration
	private boolean source;
	/**
	 * Slot k - 1 for k from 1 to 3; unset slots stay 0, with a distance of 0.
	 */
	private int[] regeId = new int[3];
	private double[] distId = new double[3];
	/**
	 * Flow, distance, strength and source id per species, each indexed like gfs.
	 */
	private double[] flow = new double[5];
	private double[] dist = new double[5];
	private double[] puiss = new double[5];
	private int[] idFlux = new int[5];

	public SydyTLCell(SydyAU mother, int id, double x, double y, double z, double width, SydyTLCSite site) {
		this.mother = mother;
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.site = site;
		mother.addCell(this);
		// The plot keys cells by id: a second cell with the same id takes over getCell, but both
		// stay in the level-3 list.
		mother.getPlot().addCell(this);
	}

	/**
	 * Maps a species to its slot through its letter: Scots pine has value 4, letter y, position 1
	 * in "nyrhs", so Y. Any species whose letter is not one of these five, such as "-" or "p",
	 * gets -1, and the species-based accessors then throw ArrayIndexOutOfBoundsException.
	 */
	private static int index(SydySpecies s) {
		return "nyrhs".indexOf(SydySpecies.getSydySpeciesFirstChar(s.getValue()));
	}

	public int getId() {return id;}
	public SydyAU getMother() {return mother;}
	public SydyPlot getPlot() {return mother.getPlot();}
	public int getAUNum() {return mother.getAUNum();}
	public SydyTLCSite getTLCSite() {return site;}
	public double getX() {return x;}
	public double getY() {return y;}
	public double getZ() {return z;}
	public double getWidth() {return width;}
	/**
	 * Centre of the cell: a cell at x 50 with width 50 has its centre at 75.
	 */
	public double getXCenter() {return x + 0.5 * width;}
	public double getYCenter() {return y + 0.5 * width;}

	public double getGha() {return gha;}
	public void setGha(double v) {gha = v;}
	public double getGha9() {return gha9;}
	public void setGha9(double v) {gha9 = v;}
	public double getHdom9() {return hdom9;}
	public void setHdom9(double v) {hdom9 = v;}
	public double getHmax() {return hmax;}
	public void setHmax(double v) {hmax = v;}
	public double getHmean() {return hmean;}
	public void setHmean(double v) {hmean = v;}
	public double getDdom() {return ddom;}
	public void setDdom(double v) {ddom = v;}
	public double getDdom9() {return ddom9;}
	public void setDdom9(double v) {ddom9 = v;}
	public SydySpecies getEspDom() {return espDom;}
	public void setEspDom(SydySpecies s) {espDom = s;}
	public double getNdbhha() {return ndbhha;}
	public void setNdbhha(double v) {ndbhha = v;}
	public double getNdbhha9() {return ndbhha9;}
	public void setNdbhha9(double v) {ndbhha9 = v;}
	public double getAltiCompNow() {return altiCompNow;}
	public void setAltiCompNow(double v) {altiCompNow = v;}

	/** i: 0 N, 1 Y, 2 R, 3 H, 4 S */
	public double getGFs(int i) {return gfs[i];}
	/**
	 * i must be one of the index constants; any value outside 0..4 throws.
	 */
	public void setGFs(int i, double v) {gfs[i] = v;}
	public double getGF9s(int i) {return gf9s[i];}
	public void setGF9s(int i, double v) {gf9s[i] = v;}
	public double getGF9sSpecies(SydySpecies s) {return gf9s[index(s)];}

	public int getAge30maxH() {return age30max[H];}
	public int getAge30maxS() {return age30max[S];}
	public int getAge30maxN() {return age30max[N];}
	public int getAge30maxY() {return age30max[Y];}
	public int getAge30maxR() {return age30max[R];}
	public void setAge30max(int i, int age30) {age30max[i] = age30;}

	public boolean getNoH() {return no[H];}
	public boolean getNoS() {return no[S];}
	public boolean getNoN() {return no[N];}
	public boolean getNoY() {return no[Y];}
	public boolean getNoR() {return no[R];}
	public void setNo(int i, boolean decline) {no[i] = decline;}

	public boolean isSource() {return source;}
	public void setSource(boolean b) {source = b;}

	/** k-th regeneration cell (k: 1, 2 or 3) and its distance; an id of 0 means none */
	public void setRegeId(int k, int cellId, double distance) {
		// k outside 1..3 throws; a repeated k overwrites the earlier slot.
		regeId[k - 1] = cellId;
		distId[k - 1] = distance;
	}

	public int getRegeId1() {return regeId[0];}
	public int getRegeId2() {return regeId[1];}
	public int getRegeId3() {return regeId[2];}
	public double getDistId1() {return distId[0];}
	public double getDistId2() {return distId[1];}
	public double getDistId3() {return distId[2];}

	/** The plot's source cells with their centre distance, nearest first */
	public Collection getNeighbourSources() {
		ArrayList<SydyPlot.IdDist> sources = new ArrayList<SydyPlot.IdDist>();
		// Ids come back from the plot as Integers, in the plot's list order, and are looked up by
		// id again.
		for (Object o : getPlot().getSourceList()) {
			SydyTLCell c = getPlot().getCell((Integer) o);
			// Distance between centres: with cell 1 at (0, 0) and cell 4 at (50, 50), both 50 m
			// wide, it is hypot(50, 50) ≈ 70.7 m. A source cell asking for its own sources finds
			// itself at 0.
			sources.add(new SydyPlot.IdDist(c.getId(), Math.hypot(c.getXCenter() - getXCenter(), c.getYCenter() - getYCenter())));
		}
		// Sorts by distance only; List.sort is stable, so equal distances keep the plot's order.
		sources.sort(Comparator.comparingDouble(d -> d.dist));
		return sources;
	}

	public double getFlowH() {return flow[H];}
	public double getFlowS() {return flow[S];}
	public double getFlowN() {return flow[N];}
	public double getFlowY() {return flow[Y];}
	public double getFlowR() {return flow[R];}
	public void setFlowH(double v) {flow[H] = v;}
	public void setFlowS(double v) {flow[S] = v;}
	public void setFlowN(double v) {flow[N] = v;}
	public void setFlowY(double v) {flow[Y] = v;}
	public void setFlowR(double v) {flow[R] = v;}
	public void setFlowSpecies(SydySpecies s, double v) {flow[index(s)] = v;}

	public void setDistH(double v) {dist[H] = v;}
	public void setDistS(double v) {dist[S] = v;}
	public void setDistN(double v) {dist[N] = v;}
	public void setDistY(double v) {dist[Y] = v;}
	public void setDistR(double v) {dist[R] = v;}
	public void setDistSpecies(SydySpecies s, double v) {dist[index(s)] = v;}

	public void setPuissH(double v) {puiss[H] = v;}
	public void setPuissS(double v) {puiss[S] = v;}
	public void setPuissN(double v) {puiss[N] = v;}
	public void setPuissY(double v) {puiss[Y] = v;}
	public void setPuissR(double v) {puiss[R] = v;}
	public void setPuissSpecies(SydySpecies s, double v) {puiss[index(s)] = v;}

	public void setIdFluxH(int v) {idFlux[H] = v;}
	public void setIdFluxS(int v) {idFlux[S] = v;}
	public void setIdFluxN(int v) {idFlux[N] = v;}
	public void setIdFluxY(int v) {idFlux[Y] = v;}
	public void setIdFluxR(int v) {idFlux[R] = v;}
}
