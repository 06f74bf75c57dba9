package sydy.model.dd;

import sydy.model.SydySpecies;
import sydy.model.SydyUseful;
import sydy.sydyfag.SydyFgAllometryCalculator;
import sydy.sydygym.SydyGymnos;

/** Computations of volumes of tree species */

public class SydyDendromV {

	/**
	 * Picks a volume equation by species; d_cm is in cm, ht_m in m, and Hdom is used only by the
	 * Douglas-fir tariff. Unlisted species return 0, and Douglas fir returns 0 unless useGYMNOS is
	 * set.
	 */
	public static double calcVol (SydySpecies species, double d_cm, double ht_m, double Hdom, boolean useFAGACEES, boolean useGYMNOS) {
		// The local calcVol* equations take diameter in metres, while the FAGACEES and GYMNOS
		// calls below still take d_cm.
		double d_m= d_cm*.01;
		double vol = 0.;
			if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) { vol = calcVolY(d_m,ht_m); }
		else if (SydySpecies.PINUS_UNCINATA.equals(species)) { vol = calcVolR(d_m,ht_m); }
		else if (SydySpecies.PINUS_NIGRA.equals(species)) { vol = calcVolN(d_m,ht_m); }
		else if (SydySpecies.ABIES_ALBA.equals(species)) { vol = calcVolA_THPCD(d_m,ht_m); }
		else if (SydySpecies.FAGUS_SILVATICA.equals(species)) { 
			if (useFAGACEES) { vol = SydyFgAllometryCalculator.getStemMerchantableVolumeForBeech (d_cm,ht_m);}
			else { vol = calcVolH_THPCD(d_m,ht_m); }
		}
		else if (SydySpecies.PSEUDOTSUGA_MENZIESII.equals(species)) { 
			if (useGYMNOS) { vol = SydyGymnos.tariff(d_cm, Hdom);}
			else { vol = 0.0; }
		}
		else if (SydySpecies.QUERCUS_PETRAEA.equals(species)) { vol = SydyFgAllometryCalculator.getStemMerchantableVolumeForOak (d_cm,ht_m); }
		else if (SydySpecies.ACER_OPALUS.equals(species)) { vol = calcVolH(d_m,ht_m); }
		else if (SydySpecies.SORBUS_ARIA.equals(species)) { vol = calcVolH(d_m,ht_m); }
		else if (SydySpecies.CEDRUS_ATLANTICA.equals(species)) { vol = calcVolD(d_m,ht_m); }
		else if (SydySpecies.PICEA_ABIES.equals(species)) { vol = calcVolE(d_m,ht_m); }
		else if (SydySpecies.PINUS_HALEPENSIS.equals(species)) { vol = calcVolL(d_m, ht_m); }
		else if (SydySpecies.PINUS_PINASTER.equals(species)) { vol = calcVolM(d_m, ht_m); }
		else if (SydySpecies.OTHER_SPECIES.equals(species)) { vol = calcVolN(d_m, ht_m); }

		return vol;
		}
	
	public static double calcVolN (double d_m, double ht_m) {
		double vol = 0.;
		// Circumference in cm, e.g. d_m 0.3 gives about 94.2 cm.
		double _c_= 100.*Math.PI*d_m;
		double _h_= ht_m*100.;
		
		// circumference and height in cm, result in cm3
		vol = 34111.14 + 0.020833846 * _h_ * Math.pow(_c_, 2)
			- 1486.2307 * _c_ + 2.2695012 * _c_ * _h_
			+ 15.664201  * Math.pow(_c_, 2) - 56.250923 * _h_
			- 0.0061317691 * Math.pow(_h_, 2);

		vol=vol/1.e6; // to set the result in m3 (and not cm3)

		// After clamping, the validity domain also forces 0 when circumference is under 25 cm (dbh
		// about 8 cm) or height under 130 cm.
		if (vol<0.) { vol = 0.; }


	// validity domain of the equation
	if(_c_<25. || _h_ < 130.) { vol = 0.; }


		return vol;
	}
	
	// zero below 1.3 m height or 7 cm diameter
	public static double calcVolY2 (double d_m, double h_m) {
		double d = d_m * 100.;
		double h = h_m;
		//
		if (h <= 1.3) {return  0.0;};
		if (d <=  7.0) {return 0.0;};
		// d/100 converts back to metres, e.g. d 30 cm and h 20 m give -0.0294 + 0.1686 + 0.4621,
		// about 0.60 m3.
		double V = -0.0294 + 0.0281*(d/100) * h + 0.2567* h * Math.pow(d/100,2);
		if(V < 0.0) {return 0.0;} else {return V;}
	}
	
	public static double calcVolY_ (double d_m, double ht_m) {
		double dcm = 100.*d_m;
		double vol = 0.;
		double a = 1.8652;	double b = 0.8841;	double c = .0783;
		vol=0.001 * Math.pow(dcm, a) * Math.pow(ht_m,b) * c;
		// Shrinks small volumes by up to 10 percent and leaves volumes of 1 m3 or more unchanged,
		// e.g. 0.5 becomes 0.5 - 0.1*0.5*0.5 = 0.475.
		vol -= 0.1 * Math.max(1. - vol, 0.) * vol;
		if (vol<0.)	{	vol = 0.; }
		return vol;
	}
	
	
	public static double calcVolY (double d_m, double ht_m) {
		double dcm = 100.*d_m;
		double vol = 0.;
		double a = 1.9609;	double b = 0.8431;	double c = .0609;
		// Power law in dbh (cm) and height (m), e.g. 30 cm and 20 m give about
		// 0.001*787*12.5*0.0609, roughly 0.60 m3.
		vol=0.001 * Math.pow(dcm, a) * Math.pow(ht_m,b) * c;
		if (vol<0.)	{	vol = 0.; }
		return vol;
	}
	
	public static double calcVolR (double d_m, double ht_m) {
		double dcm = 100.*d_m;
		double vol = 0.;
		double a = 1.8011;	double b = 1.0974;	double c = .0562;
		vol=0.001 * Math.pow(dcm, a) * Math.pow(ht_m,b) * c;
		if (vol<0.)	{	vol = 0.; }
		return vol;
	}
	
	public static double calcVolH (double d_m, double ht_m) {
		double vol = 0.;
		// A non-positive height is only logged, not thrown; the guard below then returns 0.
		if (ht_m<=0.) { SydyUseful.Logpln(false, "_Sydy","in calcVolH, found ht_m <=0 : "+ ht_m);	};
		if (d_m>0. && ht_m>0.) {
			double d = 100.*d_m; // dbh in cm
			double _h_=ht_m;
			double a0 = 3.26711E-5; double a1 = 5.28906E-5; double a2 = -0.0000000022057199999999997; 
			double b1 = -241.275; double b2 = 1.3723799999999999E-5; double b3 = 1.04979; double b4 = 0.0028503699999999996;
			// The guard keeps d above 0, so dividing by d cubed and by _h_ cannot divide by zero.
			vol = (a0 * Math.pow(d,2) * _h_ + a1 * d * _h_ + a2 * Math.pow(d,3) * Math.pow(_h_,2)) * (1 + b1 / Math.pow(d,3) + b2 * Math.pow(d,2) + b3 / _h_ + b4 * _h_);
			if (vol < 0.) vol = 0.;
		}
		return vol;
	}

	public static double calcVolH_THPCD (double d_m, double ht_m) {
		double vol = 0.;
		 double _h_= ht_m;
		// calcul de la surface terrière
		 double _g_= Math.PI * d_m * d_m / 4. ;
		// _g_ is basal area in m2, and this gives the gross volume before the top cone is removed.
		vol=0.4759 * _g_ + 0.41863 * _g_ * _h_;
		
		// 	on retire le volume de bois contenu dans le cone du houppier
		// 	2.1- on calcule la hauteur a laquelle le diam est de 7cm
		 	double hbf_m = ht_m - 0.07 * (ht_m - 1.3) / d_m;
		// 2.2- le volume du cone qu'on retire est 
		 	double volCone_pointe = 0.035 * 0.035 * Math.PI * (ht_m -hbf_m) / 3.;
		// 2.3- on retire le resultat de la formule
		 	vol -=  volCone_pointe ;
		 	// The cone length is 0.07*(ht-1.3)/d_m, assuming a linear taper from dbh at 1.3 m to
		 	// zero at the top. At ht 1.3 m this is 0/0, which is why height is checked before the
		 	// sign. A zero d_m gives an infinite cone, and that negative volume is clamped to 0.
		 	if (ht_m <= 1.3) { vol  = 0.0 ; }
		 	if (vol<0.)	{	vol = 0.; }
			return vol;
	}
	

	public static double calcVolE (double d_m, double ht_m) { 
		double vol = 0.;
		double d = d_m;
		double _h_= ht_m;

		// Here d stays in metres, unlike the power-law equations.
		vol = -0.004 + 0.3523*Math.pow(d,2)*_h_ + 0.0004439*d*Math.pow(_h_,2) - 5.126 * Math.pow(d,4);
		
	
		if (vol<0.) { vol = 0.; }

		 return vol;
	}

	
	public static double calcVolD (double d_m, double ht_m) { 
		double vol = 0.;
		// Circumference in metres, not cm as in calcVolN.
		double _c_= Math.PI*d_m;
		double _h_= ht_m;
		vol = -0.0174 + 0.1205287 * _c_ - 0.0128906 * _c_ * _h_ + 0.02615843 * Math.pow(_c_,2)*_h_ + 0.0009285532 * _c_ * Math.pow(_h_,2);
		if (vol<0.) { vol = 0.; }
		 return vol;
	}

	public static double calcVolL (double d_m, double ht_m) {
		double vol = 0.;
		double d = 100.*d_m;
		double _h_= ht_m;
		// No clamp here; the result is positive whenever both inputs are positive.
		vol = Math.pow(d, 1.849) * Math.pow(_h_, 1.147) * 0.00003783;
		return vol;
	}

	public static double calcVolM (double d_m, double ht_m) {
		double vol = 0.;
		// No clamp here; the intercept keeps the volume above 0 even at zero diameter.
		vol = 0.0101716 + 0.208105 * d_m*d_m*ht_m + 13.6923 *  Math.pow(d_m,4) + 0.00035198 * ht_m * ht_m;
					
		
		return vol;
	}
		
												
	public static double calcVolA_THPCD (double d_m, double ht_m) {
		double vol=0.;
		double _h_= ht_m;
		// calcul de la surface terrière
		 double _g_= Math.PI * d_m * d_m / 4. ;
		vol=2.124938 * _g_ + 0.390262 * _g_ * _h_;
		// 	on retire le volume de bois contenu dans le cone du houppier
		// 	2.1- on calcule la hauteur a laquelle le diam est de 7cm
		 	double hbf_m = ht_m - 0.07 * (ht_m - 1.3) / d_m;
		// 2.2- le volume du cone qu'on retire est 
		 	double volCone_pointe = 0.035 * 0.035 * Math.PI * (ht_m -hbf_m) / 3.;
		// 2.3- on retire le resultat de la formule
		 	vol -=  volCone_pointe ;
		 	// Same top-cone deduction and zeroing rules as calcVolH_THPCD.
		 	if (ht_m <= 1.3) { vol  = 0.0 ; }
		 	if (vol<0.)	{	vol = 0.; }
		return vol;
	}
}
