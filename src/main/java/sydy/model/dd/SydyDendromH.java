/*
 * Computes tree height quantities for a stand model. These are the height increment of one tree
 * over a simulation step, bounds on the height/diameter ratio, and dominant-height curves by
 * species and region. calcHeightGrowth forwards to calcHeightGrowth_423. That method splits trees
 * at a size threshold against the cell's hdom9 and scales the supplied dominant-height increment
 * by species-specific factors. With Test5 it adds a random deviation. Most calcHdom_* methods
 * follow one pattern: convert age30 to total age through SydyDendrom.AgeTotfromAge30 unless told
 * it is already total, derive a site parameter from a reference age/height pair, then evaluate the
 * curve at the current age.
 */
package sydy.model.dd;

import java.util.Random;

import jeeb.lib.util.Alert;
import jeeb.lib.util.Log;

import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.model.SydyUseful;
import sydy.sydyfag.SydyFgDominantHeightCalculator;
import sydy.sydygym.SydyGymnos;

public class SydyDendromH {
	
	/**
	 * Entry point for one tree's height increment over simulationStep years, given the dominant
	 * height increment dHdom and the initial and final dominant heights.
	 */
	static public double calcHeightGrowth(int simulationStep,SydyTree t, double dHdom, double hdomi,double hdomf,
			boolean Test1, boolean Test2, boolean Test3,boolean Test4, boolean Test5
			){
		// Local flag fixed to false, so the else branch is taken and calcHeightGrowth_423 produces
		// the result.
		boolean RETESTE_ANCIENNE_GESTION_DU_SEUIL_ENTRE_dHsemis_et_dHadultes = false;

		if (RETESTE_ANCIENNE_GESTION_DU_SEUIL_ENTRE_dHsemis_et_dHadultes){
			//gestion obsolete du passage entre dHsemis et dHadultes...
			return SydyDendromAnx.calcHeightGrowth_421(simulationStep,t, dHdom, hdomi,hdomf, 
					Test1, Test2,Test3, Test4, Test5);
		}else{
			return calcHeightGrowth_423(simulationStep,t, dHdom, hdomi,hdomf, 
					Test1, Test2,Test3, Test4, Test5);
		}
	}
	
	/**
	 * Returns dH in the same units as dHdom; the result is 0 for regeneration and for species that
	 * none of the below-threshold branches name.
	 */
	static public double calcHeightGrowth_423(int simulationStep,SydyTree t, double dHdom, double hdomi,double hdomf,
			boolean Test1, boolean Test2, boolean Test3,boolean Test4, boolean Test5
			){
		// Trees with age30 of zero get no height growth from this method.
		if (t.getAge30()==0){ //regeneration
			return 0;
		}
		double retarh=0;
		SydySpecies species= t.getSpecies();
		SydyTLCell cell =t.getCell();
		double dH=0;
		double hdom9cell=  t.getCell().getHdom9();
		//arbres au-dessus du seuil : dbh >= 5 cm et hauteur >= 33% de la hauteur dominante de la cellule
		boolean SUP_SEUIL_H=false;
		// Example: dbh 6 cm, height 5 m, hdom9 12 m gives 0.33*12 = 3.96, and 5 >= 3.96, so the
		// tree takes the above-threshold branch.
		if ((t.getDbh()>=5) && (t.getHeight() >= (0.33*hdom9cell))) SUP_SEUIL_H=true;
		if (SUP_SEUIL_H){
			double b=0;
			double c=0;
			// Without a positive initial dominant height the tree simply follows the dominant
			// increment.
			if (hdomi<=0) {
				dH=dHdom;
			}else{
			if (SydySpecies.FAGUS_SILVATICA.equals(species)){
				b = 4.9101;
				c= 4.1017;
			}else
			if (SydySpecies.ABIES_ALBA.equals(species)){
				b = 0.4301;
				c= 2.0493;
			}else
			if (SydySpecies.PINUS_NIGRA.equals(species)){
				b = 0.323;
				c = 1.4071;
			}else
			if (SydySpecies.PINUS_SYLVESTRIS.equals(species)){
				b = 0.666;
				c = 2.8135;
			}else
			if (SydySpecies.PINUS_UNCINATA.equals(species)){
				b = 1.0966;
				c = 2.8402;
			}else{//fonction "autre Conif" pour les autres espèces
				b = 0.7;
				c = 2.4;				
		    }
			// Relative height against the cell's hdom9, capped at 1.15 so trees taller than the
			// dominant height gain no further advantage.
			double xHrney = Math.min(1.15,t.getHeight()/hdom9cell);
			// Logistic ratio of tree increment to dominant increment; b and c set its level and
			// steepness per species.
			double dH_dHdom =  1/(1+b*Math.exp(-c*xHrney));
			double corr_1_1 =  1/(1+b*Math.exp(-c*1));
			// Dividing by the value at x = 1 makes a tree exactly at hdom9 grow dHdom. For fir at
			// x = 0.5: 1/(1+0.4301*e^-1.0247) = 0.866 and corr_1_1 = 0.948, giving 0.914*dHdom.
			dH_dHdom=dH_dHdom/corr_1_1;
			dH = Math.max(0,dH_dHdom*dHdom);

			}
		}
		// Below-threshold trees: pines and broadleaves use a competition multiplier, while fir,
		// black pine and beech use a product of reductions.
		if (!SUP_SEUIL_H){
			if (SydySpecies.PINUS_SYLVESTRIS.equals(species) ||
				SydySpecies.PINUS_UNCINATA.equals(species)	

			){
				// Competition is taken as 2.019*BAL, clamped to 0..100 and turned into a fraction.
				// With BAL 50 it clamps to 1.0: hmr = 1-0.5/32 = 0.984, hmos = 1-e^(-50/256) =
				// 0.177, and hmult = 1.25*0.984*0.177 = 0.218. With BAL 20, 1.25*hmr*hmos exceeds
				// 1, so hmult caps at 1.
				double couvPG= 2.019 * t.getBAL();
				if (couvPG<0) couvPG=0;
				if (couvPG>100) couvPG=100;
				couvPG=0.01*couvPG;
				double hmr = 1-0.5/Math.pow( (1+couvPG) ,5);
				double hmos = 1 - Math.exp(-50 /Math.pow( (1+couvPG) ,8));
				double hmult = Math.min(1,1.25*hmr*hmos); 
				dH=hmult*dHdom;
			}else if (
					SydySpecies.ACER_OPALUS.equals(species)|| 
					SydySpecies.SORBUS_ARIA.equals(species)|| 
					SydySpecies.QUERCUS_PUBESCENS.equals(species)||
					SydySpecies.CEDRUS_ATLANTICA.equals(species)||
					SydySpecies.OTHER_SPECIES.equals(species)
					){
				double couvPG= 2.019 * t.getBAL();
				if (couvPG<0) couvPG=0;
				if (couvPG>100) couvPG=100;
				couvPG=0.01*couvPG;
				double hmr = 1-0.5/Math.pow( (1+couvPG) ,5);
				// Same as the pine branch but with exponent 7 on hmos, so full cover reduces less:
				// hmos = 1-e^(-50/128) = 0.323 and hmult = 0.398.
				double hmos = 1 - Math.exp(-50 /Math.pow( (1+couvPG) ,7));
				double hmult = Math.min(1,1.25*hmr*hmos); 
				dH=hmult*dHdom;
			} else
		
		if (SydySpecies.ABIES_ALBA.equals(species)&& !SUP_SEUIL_H){
			
			// retarh measures how far the tree lags behind the initial dominant height hdomi (see
			// calcRetarh).
			retarh=calcRetarh(hdomi,t.getHeight());
			// Three multiplicative factors, each at most 1 for non-negative inputs: lag behind
			// hdomi, the tree's Sdlhds value, and the cell's Gha9. The +1 and +0.1 offsets keep
			// the powers defined at zero.
			dH=dHdom
				*1/(1+34.0614*Math.pow(retarh,8.0000))
				*1/(1+0.2855*Math.pow((t.getSdlhds()+1)/100,2.1797))
				*1/(1+0.1237*Math.pow((cell.getGha9()+0.1)/50,0.5028));
		}else if (SydySpecies.PINUS_NIGRA.equals(species)){
			retarh=calcRetarh(hdomi,t.getHeight());
			// The (1-h/Hmax)^14.8073 + 0.01 term shrinks the lag penalty as the tree nears the
			// cell's Hmax, leaving only 1% of it at h = Hmax.
			dH=dHdom
				*1/(1+6.6852*Math.pow(retarh,2.4345)*(Math.pow(1-t.getHeight()/cell.getHmax(),14.8073)+0.01))
				*1/(1+1.3899*Math.pow((t.getSdlhds()+1)/100,2.3876))
				*1/(1+5.0586*Math.pow((cell.getGha9()+0.1)/50,10.4821));
		}else if (SydySpecies.FAGUS_SILVATICA.equals(species)){
			retarh=calcRetarh(hdomi,t.getHeight());
			dH=dHdom
			*1/(1+6.9767*Math.pow(retarh,2)*(Math.pow(1-t.getHeight()/cell.getHmax(),5.3204)+0.01))
			*1/(1+0.1505*Math.pow((t.getSdlhds()+1)/(100),1.6739))
			*1/(1+0.0088100*Math.pow((cell.getGha9()+0.1)/(50),2));
			
			// Diagnostic only: logs beech increments that are negative or above 1 per year of the
			// step, without changing dH.
			if(dH!=-999){
				if (dH<0 || (dH/simulationStep)>1) {
					Log.println("i:"+t.getId()+"\t esp: "+species+"\t dH: "+dH+"\t hdomi: "+hdomi+"\t dHdom: "+dHdom+
					"\t retarh: "+retarh+"\t cell.getHmax(): "+cell.getHmax()+"\t sa1: "+(t.getHeight()/cell.getHmax())+
					"\t t.getSdlhds(): "+t.getSdlhds()+"\t cell.getGha9(): "+cell.getGha9()+"\t t.getHeight(): "+t.getHeight()
					);
				}
			}
		}

	}
		// Optional stochastic deviation, applied only to above-threshold black, Scots and mountain
		// pine and to fir.
		if (Test5){
		 if (SUP_SEUIL_H && ( SydySpecies.PINUS_NIGRA.equals(species)|| SydySpecies.PINUS_SYLVESTRIS.equals(species)
				 || SydySpecies.PINUS_UNCINATA.equals(species)|| SydySpecies.ABIES_ALBA.equals(species))
				 ){
			// Rescales dHdom by hdom9/hdomi to the cell's dominant-height level when hdomi is
			// positive.
			double dHdom_corr =  hdomi > 0 ? dHdom/hdomi*hdom9cell : dHdom;
			double xHrney = Math.min(1.15,t.getHeight()/hdom9cell);
			//écart aléatoire sur dH/dHdom, d'amplitude y = 0,53335 -0,15921x -0,11691z
			double residu_absolu_sur_dH_dHdom = 0.53335 + xHrney*(-0.15921)+dHdom_corr*(-0.11691);
			// A new unseeded Random is created on each call, so repeated runs draw different
			// deviations.
			Random random = new Random(); 
			double dec_dH_dHdom =   (random.nextGaussian()) *residu_absolu_sur_dH_dHdom;
			// Adds the tree's own persistent offset getVigdH_dHdom to the random draw before
			// converting it to metres with dHdom.
			dec_dH_dHdom = dec_dH_dHdom + t.getVigdH_dHdom();
			// dH is not clamped after this step, so a large negative draw can make it negative.
			dH = dH + dec_dH_dHdom*dHdom;
		 }
		}
		
		// For a tree that met the threshold with hdomi <= 0, dH is dHdom plus any Test5 deviation.
		return dH;
	}
	
	/**
	 * Height-diameter curve anchored at the dominant tree: with diametre = Ddom the first term
	 * vanishes and the result is 1.3 + (Hdom-1.3) = Hdom. A larger Gha lowers the coefficient and
	 * flattens the curve.
	 */
	static public double Hauteur_de_diametre(double diametre,double Gha,double Ddom, double Hdom){
		return   1.3 + Math.pow( 																		
								(1.04421086-0.0016172*Gha)
											* (1/diametre-1/Ddom)  

											+ Math.pow (Hdom-1.3,-0.3333333)  
											,-3)
											
									;   
		}
	
	//retard relatif en hauteur, borné entre 0 et 0.7
	static public double calcRetarh(double hdom, double h){
		// Example: hdom 20 and h 8 give 0.6; h 4 gives 0.8, capped to 0.7; a tree taller than hdom
		// gives 0.
		double retarh=Math.max(0,(hdom-h)/hdom);
		retarh=Math.min(0.7, retarh);
		return retarh;
	}
	
	
	
	/**
     * public static <b>H_D_min_Dinf5cm</b></br> </br>
      * @param species : une espèce
      * @return : (double) H_D_min_Dinf5cm : Le Ratio H/D minimum selon l'espèce si D < 5cm
	 */
	public static double H_D_min_Dinf5cm(SydySpecies species){
		// Default used for any species not named below; among the named species only Scots pine
		// differs, at 27.
		double H_D_min_Dinf5cm=32.0;	
		if (SydySpecies.FAGUS_SILVATICA.equals(species)) H_D_min_Dinf5cm=32.0;
		if (SydySpecies.PINUS_NIGRA.equals(species)) H_D_min_Dinf5cm=32.0;
		if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) H_D_min_Dinf5cm=27.0;
		if (SydySpecies.PINUS_UNCINATA.equals(species)) H_D_min_Dinf5cm=32.0;
		if (SydySpecies.ABIES_ALBA.equals(species)) H_D_min_Dinf5cm=32.0;
		return H_D_min_Dinf5cm;
	}	
	
	/**
     * public static <b>H_D_max</b></br> </br>
      * @param species : une espèce
      * @param dbhcm : diam en cm
      * @return : (double) H_D_max : Le Ratio H/D maximum 
	 */
		public static double H_D_max(SydySpecies species,
				double dbhcm){
			double hdmtx = 0;
			// Non-positive diameters return 150; (0, 3] cm returns 1000; (3, 7.5) cm reuses the
			// value at 7.5 cm. Curves apply from 7.5 cm upward.
			if (dbhcm <= 0) return 150;
	
			if (dbhcm<7.5){
				if (dbhcm>3) {
					hdmtx=H_D_max(species,7.5);
					return hdmtx;
				} 
				// dbhcm entre 0 et 3 cm : Hdmtx = 1000
				return 1000;
			}		
			if (dbhcm>=7.5){
				// The species curves take diameter in metres: htmax = a*b^d*d^c, and the ratio is
				// htmax divided by d.
				double dbhm=0.01*dbhcm;
			
			double a=0;
			double b=0;
			double c=0;
			double htmax=0;
			if (SydySpecies.FAGUS_SILVATICA.equals(species)) {
				a =  74.553449583;
			     b =  0.4426083116	;
			     c =  0.5617742784;
			     // Example: beech at 30 cm gives 0.4426^0.3 = 0.783 and 0.3^0.5618 = 0.509, so
			     // htmax = 29.7 m and the ratio is about 99.
			     htmax = a*(Math.pow(b,dbhm))*(Math.pow(dbhm,c));
			     hdmtx = htmax/dbhm;
				return hdmtx;
			}
			// Mountain pine has its own coefficients, while black pine and maritime pine share the
			// second set.
			if (SydySpecies.PINUS_UNCINATA.equals(species) || 
				SydySpecies.PINUS_NIGRA.equals(species) ||					
				SydySpecies.PINUS_PINASTER.equals(species)) 
			{
				if  (SydySpecies.PINUS_UNCINATA.equals(species)){
				 a =  103.27465229;
				 b =  0.1158090441;
				 c =  0.8050564745;
				}else{
				 a =  81.031235892;
				 b =  0.2984664885;
				 c =  0.6450483103;					
				}
			     htmax = a*(Math.pow(b,dbhm))*(Math.pow(dbhm,c)); 
			     hdmtx = htmax/dbhm;
				return hdmtx;
			}

			if (SydySpecies.PINUS_HALEPENSIS.equals(species)) { 
				  a =  103.27465229;
			      b =  0.1158090441;
			      c =  0.8050564745;
			     htmax = a*(Math.pow(b,dbhm))*(Math.pow(dbhm,c));
			     // Aleppo pine reuses the mountain pine curve, raised by 21%.
			     htmax=htmax*1.21;
			     hdmtx = htmax/dbhm;
				return hdmtx;
			}

		
			// The Scots pine and fir curves follow the same form with their own coefficients.
			if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) {
			     a =  57.381033586;
			     b =  0.5086248066;
			     c =  0.5353332384;
			     htmax = a*(Math.pow(b,dbhm))*(Math.pow(dbhm,c));
			     hdmtx = htmax/dbhm;
				return hdmtx; 
				}
			if (SydySpecies.ABIES_ALBA.equals(species)) {
				a =  80.477780691;
				b =  0.482500349;
				c =  0.6522899136;
				htmax = a*(Math.pow(b,dbhm))*(Math.pow(dbhm,c));
				hdmtx = htmax/dbhm;
				return hdmtx; 
			}

			// Pour les autres espèces : 150
			return 150;		
			}
			hdmtx=H_D_max(species,7.5);
			return hdmtx;
			
		}/// fin de la fonction H_D_max	
		
	
	public static double calcHdom_R_ES (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		//il faut spécifier quand l'âge30 est l'âge total (age30IsInFactTotalAge=true, when calling)
		
		if (hdomagetotref <=0) Alert.print("SydyDendrom.java - calcHdom_R_ES - hdomagetotref <= 0");
		// After the alert, a non-positive reference is clamped up to 5 m, and any reference above
		// 27.5 m is clamped down to 27.5 m.
		hdomagetotref=Math.max(5, Math.min(27.5,hdomagetotref));
		double agetot = (age30IsInFactTotalAge ? age30:	SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_UNCINATA));		
		 //	Initialiser les paramètres
		 double _b_ = 374.24906953;
		 double _d_ = 1.6706911717;
		 double _c_ = 0;	
		 // k is chosen so the curve passes through (agetotref, hdomagetotref); agetotref must be
		 // positive for this to be finite. Example: reference 15 m at 50 years gives 50^1.6707 =
		 // 689 and k = 15*(374.2+689)/689 = 23.1, the asymptote.
		 double _k_  = (hdomagetotref - _c_*Math.pow(agetotref,0.5))*
				 		(_b_ + Math.pow(agetotref, _d_))
					  			/Math.pow(agetotref, _d_);
		 
		 // Continuing the example, at 100 years the result is 23.1*2195/(374.2+2195) = 19.8 m.
		 return  _c_*Math.pow(agetotref,0.5) + _k_ *Math.pow(agetot, _d_)/(_b_ + Math.pow(agetot, _d_));	 
			
	}
	
	public static double calcHdom_N_ES (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
	//Haut dom pin noir (age = total)
	//age 30 ou age total si "age30IsInFactTotalAge" vaut 'true'
		if (hdomagetotref <=0) Alert.print("SydyDendrom.java - calcHdom_N_ES - hdomagetotref <= 0");
		hdomagetotref=Math.max(5, Math.min(27.5,hdomagetotref));
		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_NIGRA));
	
		
		 //	Initialiser les paramètres
		 double _b_ = 268.73347289;
		 double _d_ = 1.5094021957;
		 // A negative c subtracts 0.5*sqrt(age), and the result is floored at 0.1 m.
		 double _c_ = -0.5;
		 
		 double _k_  = (hdomagetotref - _c_*Math.pow(agetotref,0.5))*
		 (_b_ + Math.pow(agetotref, _d_))
			  			/Math.pow(agetotref, _d_);

		 double hdom= _c_*Math.pow(agetot, 0.5) + _k_ *Math.pow(agetot, _d_)/(_b_ + Math.pow(agetot, _d_));	 
	
		 return Math.max(0.1, hdom);	 
	}
	
	public static double calcHdom_H_FagHPYRA (int ageFag, int ageForFert, double HdomForFert){
		// Beech site fertility is estimated from the reference pair, then the Pyrenees curve
		// selected by the string key is evaluated at ageFag.
		double p4 = SydyFgDominantHeightCalculator.calcBeechFertilityFAG(HdomForFert, ageForFert, 0, "Pyrenees1");
		return SydyFgDominantHeightCalculator.HdomFromAgetotAndP4_PyreneesTS1(ageFag,p4);
	}
	public static double calcHdom_H_FagHPYR (int ageFag, int ageForFert, double HdomForFert){
		double p4 = SydyFgDominantHeightCalculator.calcBeechFertilityFAG(HdomForFert, ageForFert, 0, "Pyrenees2");
		SydyUseful.Logpln(false, "_SydyPYR", "calcHdom_H_FagHPYR ageFag : " + ageFag + 
				" ageForFert : " + ageForFert + " HdomForFert : " + HdomForFert);
		return SydyFgDominantHeightCalculator.HdomFromAgetotAndP4_PyreneesTS2(ageFag,p4);
	}

	public static double calcHdom_H_FagHNE (int ageFag, int ageForFert, double HdomForFert, SydyStand stand){
		// The north-east and north-west variants also pass the stand's initial date to both the
		// fertility and the height calculations.
		double siteIndex = SydyFgDominantHeightCalculator.calcBeechFertilityFAG(HdomForFert, ageForFert, stand.getInitialDateFAG(), "northEast");
		SydyUseful.Logpln(false, "_SydyPYR", "calcHdom_H_FagHNE");
		return SydyFgDominantHeightCalculator.calcBeechDominantHeight(siteIndex, "northEast", ageFag, stand.getInitialDateFAG());
	}
	
	public static double calcHdom_H_FagHNW (int ageFag, int ageForFert, double HdomForFert, SydyStand stand){
		double siteIndex = SydyFgDominantHeightCalculator.calcBeechFertilityFAG(HdomForFert, ageForFert, stand.getInitialDateFAG(), "northWest");
		SydyUseful.Logpln(false, "_SydyPYR", "calcHdom_H_FagHNW");
		return SydyFgDominantHeightCalculator.calcBeechDominantHeight(siteIndex, "northWest", ageFag, stand.getInitialDateFAG());
	}

	public static double calcHdom_Q_FagC (int ageFag, int ageForFert, double HdomForFert, SydyStand stand){
		// Oak variant: the site index comes from the reference pair and the stand's initial date,
		// then is evaluated at ageFag.
		double siteIndex = SydyFgDominantHeightCalculator.calcOakFertilityFAG(HdomForFert, ageForFert, stand.getInitialDateFAG());
		return SydyFgDominantHeightCalculator.calcOakDominantHeight(siteIndex, ageFag);
	}
	
	
	public static double calcHdom_H_ES (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		if (hdomagetotref <=0) Alert.print("SydyDendrom.java - calcHdom_H_ES - hdomagetotref <= 0");
		hdomagetotref=Math.max(5, Math.min(27.5,hdomagetotref));
		double agetot = (age30IsInFactTotalAge ? age30:
		SydyDendrom.AgeTotfromAge30(age30,SydySpecies.FAGUS_SILVATICA));
	
		 //	Initialiser les paramètres
		 double _b_ = 5000;
		 double _d_ = 2.4885233604;
		 double _c_ = 0.0;	
		 // Same anchoring as calcHdom_R_ES, but any c term here is linear in age rather than in
		 // sqrt(age).
		 double _k_  = (hdomagetotref - _c_*agetotref)*(_b_ + Math.pow(agetotref, _d_))
		 			/Math.pow(agetotref, _d_);

		 double hdom= _c_*agetot + _k_ *Math.pow(agetot, _d_)/(_b_ + Math.pow(agetot, _d_));	 
	
		 return hdom;	 
	}
	


	public static double calcHdom_S_ES (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
	//Haut dom sapin
	//age 30 ou age total si "age30IsInFactTotalAge" vaut 'true'
		if (hdomagetotref <=0) Alert.print("SydyDendrom.java - calcHdom_S_ES - hdomagetotref <= 0");
		hdomagetotref=Math.max(5, Math.min(27.5,hdomagetotref));
		double agetot = (age30IsInFactTotalAge ? age30:
		SydyDendrom.AgeTotfromAge30(age30,SydySpecies.ABIES_ALBA));

		
		 //	Initialiser les paramètres
		 double _b_ = 2230.7;
		 double _d_ = 2.1347;
		 double _c_ = 0;
		 // Fir curve with the same form as the beech one above, anchored at the reference pair.
		 double _k_  = (hdomagetotref - _c_*agetotref)*(_b_ + Math.pow(agetotref, _d_))
		 			/Math.pow(agetotref, _d_);

		 double hdom= _c_*agetot + _k_ *Math.pow(agetot, _d_)/(_b_ + Math.pow(agetot, _d_));	 
	
		 return hdom;	 
	}
	
	public static double calcHdom_Y_ES (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge, int roc){
		if (hdomagetotref <=0) Alert.print("SydyDendrom.java - calcHdom_Y_ES - hdomagetotref <= 0");
		hdomagetotref=Math.max(5, Math.min(27.5,hdomagetotref));
		double agetot = (age30IsInFactTotalAge ? age30
					: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_SYLVESTRIS));
	
		 //	Initialiser les paramètres
		 double _b_ = 0.0;
		 double _d_ = 0.0;
		 double _c_ = 0.0;

		 // roc selects the coefficient set, with 2 and 8 sharing one. For any other roc, b and d
		 // stay 0, so every power is 1 and the method returns the clamped reference height at any
		 // age.
		 if (roc==1){
	 		 _b_ = 	1759.1472053	;
	 		 _d_ = 2.1885952976;
	 		 _c_ = 0;
		 } else if (roc==2 ||roc==8){
	 		 _b_ = 753.42860752;
	 		 _d_ = 2.1407543858		;
	 		 _c_ = 0;
		 } else if (roc==3){
	 		 _b_ = 2814.7483304	;
	 		 _d_ = 2.4183061814	;
	 		 _c_ = 0;
		 }
		 double _k_  = (hdomagetotref - _c_*Math.pow(agetotref,0.5))*(_b_ + Math.pow(agetotref, _d_))
		 			/Math.pow(agetotref, _d_);

		 double hdom= _c_*Math.pow(agetotref,0.5) + _k_ *Math.pow(agetot, _d_)/(_b_ + Math.pow(agetot, _d_));	 
	
		 return hdom;	 
	}

	//Hdom courbes Aigoual
	public static double calcHdom_S_Aigoual (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30
		: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.ABIES_ALBA));
		// Inverts the curve to obtain the site parameter SI_aa50 from the reference pair. Unlike
		// the *_ES methods, there is no clamping or alert.
		double SI_aa50=( (hdomagetotref + 0.0579*agetotref) /
				Math.pow(1-Math.exp(-0.0004262*Math.pow(agetotref,2.122)),0.6098) +8.083-0.227*agetotref)/1.1284;
		double hdom = (0.227*agetot + 1.1284*SI_aa50-8.083 ) * 
		Math.pow(1-Math.exp(-0.0004262*Math.pow(agetot,2.122)),0.6098) -0.0579*agetot;
		return hdom;
	}
	public static double calcHdom_H_Aigoual (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30
		: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.FAGUS_SILVATICA));		
		// Same inversion as the fir curve, with beech coefficients; at agetot = agetotref the
		// result equals hdomagetotref.
		double SI_fs50=( (hdomagetotref - 0.06065*agetotref) /
				Math.pow(1-Math.exp(-0.1833*Math.pow(agetotref,0.6163)),4.742) +6.298-0.00881*agetotref)/1.9315;
		double hdom = (0.00881*agetot + 1.9315*SI_fs50-6.298 ) * 
		Math.pow(1-Math.exp(-0.1833*Math.pow(agetot,0.6163)),4.742) +0.06065*agetot;
		return hdom;
	}
	public static double calcHdom_Y_Aigoual (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30	: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_SYLVESTRIS));
		// Scots pine variant of the same inverted-curve scheme.
		double SI_ps50=( (hdomagetotref + 0.1849*agetotref) /
				Math.pow(1-Math.exp(- 0.03318*Math.pow(agetotref,1.1226)),1.293) +3.735-0.2274*agetotref)/1.0961;
		double hdom = (0.2274*agetot + 1.0961*SI_ps50-3.735 ) * 
		Math.pow(1-Math.exp(-0.03318*Math.pow(agetot,1.1226)),1.293) -0.1849*agetot;
		return hdom;
	}
	
	
	public static double calcHdom_U_Duche (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.QUERCUS_PUBESCENS));		
		// The site parameter is obtained by dividing the reference height by the growth shape at
		// agetotref, then removing the 0.04 offset and the 3.52 scale.
		double SI_qp30=( (hdomagetotref) /(1-Math.exp(- 0.015-Math.pow(agetotref/119.0,0.83))) -0.04)/3.52;
		double hdom = (0.04 + 3.52*SI_qp30) * (1-Math.exp(- 0.015-Math.pow(agetot/119,0.83)));
		return hdom;
	}
	
	
	public static double calcHdom_L (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		//équation locale 
		double dage30= (age30IsInFactTotalAge ? age30 - 3 : age30);
		double dagetotref= (age30IsInFactTotalAge ? agetotref - 3 : agetotref);
		if (dage30 <0) dage30=0;
		double SI =(hdomagetotref -0.3)/(Math.pow(1-Math.exp( -0.3662*Math.pow(dagetotref ,0.441)),5.08) *2.005) +0.3;
		double hdom = 0.3 + 2.005 * (SI-0.3) * Math.pow(1-Math.exp( -0.3662*Math.pow(dage30,0.441)),5.08) ;
		return hdom;
	}
	
	public static double calcHdom_M_MP (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){

		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_PINASTER));		
		// SI is corrected from the reference pair with a cubic polynomial in agetotref, then
		// re-applied through the exponential base curve at agetot.
		double SI=  17.38 -	(Math.exp( 	4.04764-8.75819 * Math.pow(agetotref,-0.56087 )	) - hdomagetotref) 
				* (0.865685 - 0.00804747*agetotref + 0.000994305*agetotref*agetotref - 0.0000180660*	Math.pow(agetotref,3)	)  ;
		double hdom = Math.exp( 	4.04764- 8.75819 * Math.pow(agetot,-0.56087) 	)	+	
				1.19874 *  Math.pow(1 - Math.exp( -0.081	* agetot)   ,	2.99678	)	*	(SI - 17.38);

		return hdom;
	}
	
	public static double calcHdom_M (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_PINASTER));		
		double  a= 0.07876; 
		double  b=	0.92936; //fertile
		// a and b are reassigned three times, so only the last pair, 0.07156 and 0.81833, enters
		// the formulas.
		a= 0.08148;   //les plus maigres
		b= 0.99347;
		a=	0.07156;
		b=	0.81833; // les plus grasses
		// The ratio form makes hdom equal hdomagetotref when agetot equals agetotref.
		double SI = hdomagetotref / Math.exp(- Math.pow((1/(a*agetotref)),  b ));
		double hdom =  SI * Math.exp(- Math.pow((1/(a*agetot)),  b ));
		return hdom;
	}
	public static double calcHdom_M_quasiLemPP3 (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){

		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_PINASTER));
		double a = 0.5133	;//gamma
		double b = 3848.1978	; //alpha
		double c = -0.0323		;// beta 
		
		//recherche par pas de 0.1 de l'indice de site donnant hdomagetotref à agetotref
		double SI = 20; //valeur initiale de départ
		double h = (SI + b*Math.pow(SI,c)*Math.pow(40,-(1+a) )   ) / (  1+  b*Math.pow(SI,c-1)*Math.pow(agetotref,-(1+a))    );
		int kont=1;
		while ( Math.abs(h - hdomagetotref)> 0.1 && kont<100){
			if (h - hdomagetotref  < 0) SI=SI+0.1;
			else SI= SI-0.1;
			h = (SI + b*Math.pow(SI,c)*Math.pow(40,-(1+a) )   ) / (  1+  b*Math.pow(SI,c-1)*Math.pow(agetotref,-(1+a))    ); 
			kont++;
		}
		//calcul de l'hdom courante
		double hdom = (SI + b*Math.pow(SI,c)*Math.pow(40,-(1+a) )   ) / (  1+  b*Math.pow(SI,c-1)*Math.pow(agetot,-(1+a))    );
		return hdom;	
	}
	
	
	public static double calcHdom_N_111 (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){

		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PINUS_NIGRA));		

		double temp1 = Math.pow(1-Math.exp(-1*Math.pow(agetotref / 16.14, 	0.6685)),2.862);

		double temp2 = (hdomagetotref + 0.2274 * agetotref)/temp1;

		// An intermediate height is solved from the reference pair, then passed back through the
		// same curve at agetot; equal ages return the reference height.
		double hdomagetot50 = (temp2 - 0.2281 * agetotref - 4.6767)/1.451;
		
		temp2 = hdomagetot50 * 1.451 + 0.2281 * agetot + 4.6767;
		temp1 = Math.pow(1-Math.exp(-1*Math.pow(agetot / 16.14, 	0.6685)),2.862);

		double hdom =  temp2 * temp1 - 0.2274 * agetot;
		 							
		return hdom;
	}

	public static double calcHdom_D_MEvans (int age30, double SI_ca_max, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.CEDRUS_ATLANTICA));		
		// No reference pair here: SI_ca_max is the asymptote and also sets the shape exponent. For
		// SI 25 the exponent is 178.419/625+1.46118 = 1.747, and at 58.98 years hdom = 0.632*SI.
		double hdom = SI_ca_max * (1 - Math.exp(-Math.pow(agetot/58.9787,(178.419/(SI_ca_max*SI_ca_max)+1.46118))));
		return hdom;
	}
	
	public static double calcHdom_S_Laurens (int age30, int age130ref, double hdomage130ref, boolean age30IsInFactTotalAge){
	//age130 = age30 (ou age total) moins un décalage constant
	double age130 = (age30IsInFactTotalAge ? age30-15 : age30-9) ;
	if (age130 < 0) age130 = 0;
	
	// Solves the curve's site parameter from the reference pair expressed on the same shifted age
	// scale.
	double hdom100 = 9.677 + (hdomage130ref - 1.3 - 0.08377 * age130ref)/
			Math.pow(1-Math.exp(-0.01081*Math.pow(age130ref,1.2045)),1.2482)/1.0839;
	
	double hdom = 1.3+ 0.08377 * age130
				+ 1.0839 * (hdom100 - 9.677 ) 
			* Math.pow(1-Math.exp(-0.01081*Math.pow(age130,1.2045)),	1.2482);
	return	hdom;
	}
	
	public static double calcHdom_P_GymDOU (int age30, int agetotref, double hdomagetotref, boolean age30IsInFactTotalAge){
		double agetot = (age30IsInFactTotalAge ? age30: SydyDendrom.AgeTotfromAge30(age30,SydySpecies.PSEUDOTSUGA_MENZIESII));		
		// Delegates to SydyGymnos.calcHDom with the total age truncated to an int.
		double hdom = SydyGymnos.calcHDom(hdomagetotref, agetotref, (int)agetot);
		return hdom;
	}
	

}
