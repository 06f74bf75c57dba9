package sydy.model;

import java.util.ArrayList;

import sydy.model.dd.SydyDendromC;

/** A tree record: one tree, or eff trees alike in aggregated mode */
public class SydyTree {

	private int id;
	private int age;
	private double height;
	private double dbh;
	private SydySpecies species;
	private double hcb;
	private int eff;
	private double bal, sdlhds, sdlp, vigdH_dHdom, vigd5mm; // competition and vigour
	/**
	 * Package-private; set by SydyStand.addTree.
	 */
	SydyStand scene;
	SydyTLCell cell;
	// course of age and height, oldest first
	ArrayList<Integer> ages = new ArrayList<Integer>();
	/**
	 * Kept the same length as ages, one entry per point of the course.
	 */
	ArrayList<Double> heights = new ArrayList<Double>();

	/** x, y, z and date are the host's: this library reads none of them from the tree */
	public SydyTree(int id, SydyStand stand, int age, double height, double dbh, double x, double y, double z,
			SydySpecies species, double hcb, int eff, int date) {
		// stand may be null, and cell stays null until SydyStand.addTree.
		this.id = id;
		this.scene = stand;
		this.age = age;
		this.height = height;
		this.dbh = dbh;
		this.species = species;
		this.hcb = hcb;
		this.eff = eff;
		// The starting state is the first point of the course.
		ages.add(age);
		heights.add(height);
	}

	/** Ages the tree by years and grows it by dH (m) and dD (cm), recording the new point of its course */
	public void grow(int years, double dH, double dD) {
		// No sign check: a negative dH or dD shrinks the tree.
		age += years;
		height += dH;
		dbh += dD;
		ages.add(age);
		heights.add(height);
	}

	public int getId() {return id;}
	public int getAge() {return age;}
	/**
	 * The same value as getAge.
	 */
	public int getAge30() {return age;}
	public double getHeight() {return height;}
	public double getDbh() {return dbh;}
	public SydySpecies getSpecies() {return species;}
	public int getEff() {return eff;}
	public SydyTLCell getCell() {return cell;}
	public SydyStand getScene() {return scene;}
	public double getCrownBaseHeight() {return hcb;}
	/**
	 * Reads the argument tree, not this one.
	 */
	public double getHcb_(SydyTree t) {return t.getCrownBaseHeight();}
	/**
	 * Recomputed from the crown diameter on every call.
	 */
	public double getCrownRadius() {return 0.5 * SydyDendromC.calcCrownD(this);}

	public double getBAL() {return bal;}
	public void setBAL(double v) {bal = v;}
	public double getSdlhds() {return sdlhds;}
	public void setSdlhds(double v) {sdlhds = v;}
	public double getSdlp() {return sdlp;}
	public void setSdlp(double v) {sdlp = v;}
	public double getVigdH_dHdom() {return vigdH_dHdom;}
	public void setVigdH_dHdom(double v) {vigdH_dHdom = v;}
	public double getVigd5mm() {return vigd5mm;}
	public void setVigd5mm(double v) {vigd5mm = v;}
}
