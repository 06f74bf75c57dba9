package sydy.si;

/** Site and climate of a TL cell */
public class SydyTLCSite {

	/**
	 * Fields left unset keep Java's 0.
	 */
	public double BeckerRT;    // Becker's RT index
	public double alti;        // altitude, m
	public double decaltiAn;   // yearly altitude shift under climate change after 2000, m
	public double nbjrr13;     // rainy days
	public double rrmoy13;     // mean rainfall
	public double decrr13;     // yearly rainfall shift after 2000
	public double cs;          // station class
	public double Vtx_prof_cm; // soil depth, cm
	public double dist_rhone;  // distance to the Rhone
	public double m100s;
	public double pente;       // slope
	public int roc;            // rock class (Scots pine curves)
}
