/*
 * Static routines for a forest-stand simulation, with no shared state between them. Mortality
 * thins a tree record's stem count over one simulation step by applying survival filters in a
 * fixed order: base mortality by height class, an H/D ceiling, an age ceiling, and a decline term
 * for species flagged on the cell. Each filter starts from the count the previous one left. The
 * species tables (H_D_max, Age30Maxi, GhaMaxi) supply Mortality's limits. calcAltiCompNow produces
 * the compensated altitude that calcHdom80shryn and calcEtageNowNum take as input. calcRDI and
 * calcNhafromRdiDg are inverse formulas with the same dispatch order.
 */
package sydy.model.dd;

import static java.lang.Math.PI;
import static sydy.model.SydySpecies.*;
import static sydy.model.SydyUseful.Logpln;

import sydy.model.SydyInitialParameters;
import sydy.model.SydyPlot;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.si.SydyTLCSite;
import sydy.sydyfag.SydyFgAllometryCalculator;
import sydy.sydygym.SydyGymnos;

public class SydyDendrom {



    /**
     * Returns the surviving stem count of t after simulationStep years. dD5, dD_cm and dH_m are
     * the step's increments, and only Test3 among the Test flags is read. Every survival filter
     * rounds stochastically: it takes floor(n*s) and adds one more stem with probability equal to
     * the fractional part, so the expected count is n*s. Example: 10 stems at survival 0.87 gives
     * 8.7, so 8 stems, or 9 with probability 0.7.
     */
    public static int Mortality(
												int simulationStep,
												SydyTree t,
												double dD5,
												double dD_cm,
												double dH_m,
												boolean Test1,
												boolean Test2,
												boolean Test3,
												boolean Test4,
												boolean Test5,
												double gha100,
												boolean CORR_GHA100
												) {
			Logpln(false, "____SydyGYM", "SYDY Mortality");

		boolean CRITERE_HsurD = true; /// criterion Height/DBH
		if (Test3) CRITERE_HsurD = false;

		boolean CRITERE_AGE = true; /// criterion age
		boolean CRITERE_DEP = true; /// criterion declining
		boolean version = true;
		// Trees with age30 equal to zero leave before any filter runs, so their count is returned
		// unchanged.
		if (t.getAge30()==0)
			return t.getEff(); /// founded trees (age30=0) are not dead

		double SEUIL_M = 5.0;

			int old_eff = t.getEff();
		int new_eff = t.getEff();


    SydySpecies species = t.getSpecies();
    SydyTLCell cell = t.getCell();


    // la mortalite est differente en fonction de la hauteur
		if (t.getHeight()<SEUIL_M) {
			double p12_ = 1.e-007;
			if (FAGUS_SILVATICA.equals(species))
				p12_ = 4.607e-007;
			else if (ABIES_ALBA.equals(species))
				p12_ = 2.803e-007;
			else if (PINUS_NIGRA.equals(species))
				p12_ = 1.408e-006;
			else if (PINUS_SYLVESTRIS.equals(species))
				p12_ = 1.007e-006;

			// Five-year probability from the squared Gha9 and the shortfall of height against
			// Hmax. Once height reaches Hmax, the min clamps the ratio to 1, the bracket becomes 0
			// and the block below is skipped. A Gha9 of zero does the same.
			double prob_mort5ans = 5.*(1.-Math.exp(-(p12_*cell.getGha9()*cell.getGha9())*((1./Math.min(1.,(t.getHeight()/cell.getHmax())))-1.)));
			if (prob_mort5ans>0) {
				double nban = 5;
				// With korr, probm_annuelle reduces to 1-(1-p5)^(1/5), the yearly rate that
				// compounds back to p5 over five years. Example: p5 = 0.2 gives 0.8^0.2 = 0.9564,
				// so about 0.0436 a year.
				double korr = (nban/prob_mort5ans)*(1.-Math.pow(1.-prob_mort5ans, 1./nban) ); // correction du fait que c'est en base 5 ans et qu'on s'occupe des annees
				double probm_annuelle = korr * prob_mort5ans/nban;

				// Survival compounds per year of the step; with the example above and a step of 5,
				// (1-0.0436)^5 returns 0.8.
				double taux_survie_tot = Math.pow((1.-probm_annuelle), simulationStep);
				int survivants = (int)Math.floor(new_eff*taux_survie_tot);
				double survivants_partie_decimale = new_eff*taux_survie_tot - survivants;
				if (Math.random()<=survivants_partie_decimale) survivants++;
				new_eff = survivants;
			}
		}
		else {
			double a0 = 0.00284;
			double a1 = 0.000855;
			double b0 =-2.4767;
			double b1 =-0.00115;
			double a2 = 0;
			double b2 = 0;

			if (FAGUS_SILVATICA.equals(species)) {
				a0 =-0.00138;
				a1 = 0.000261;
				b0 =-0.3252;
				b1 =-0.0111;
			}
			else if (ABIES_ALBA.equals(species)) {
				a0 =-0.0088;
				a1 = 0.00216;
				a2 = 0;
				b0 =-2.0903;
				b1 = 0.0021;
				b2 = 0;
			}
			else if (PINUS_SYLVESTRIS.equals(species)) {
				a0 = 0.00656;
				a1 = 0.00134;
				b0 =-0.4815;
				b1 =-0.0278;
			}
			else if (PINUS_UNCINATA.equals(species)||
							 PINUS_HALEPENSIS.equals(species)) {
				///  PINUS UNCINATA; on utilise les mortalites de Pinus halepensis (peu affectees par Tsouest)
				a0 = 0.000513;
				a1 = 0.00082;
				b0 = 0.9164;
				b1 =-0.0368;
			}
			else if (PINUS_PINASTER.equals(species)){
				a0 = 0.013096;
				a1 = 0.003907;
				b0 =-1.570905;
				b1 =-0.039766;
			}
			// Competition index: calcDsouEc of the tree's dbh over that of the cell's dominant
			// species at Ddom, capped at 1.1 so much larger trees are not favoured further.
			double cTS8 = Math.min(1.1, (SydyDendromD.calcDsouEc(t.getSpecies(), t.getDbh()) / SydyDendromD.calcDsouEc(cell.getEspDom(), cell.getDdom())) );
			double CBA = cell.getGha9();
			double prob_mort5ans;
			// The Abies form carries quadratic terms, but a2 and b2 are zero here, so it evaluates
			// the same linear model. The basal-area correction below is reached only for other
			// species.
			if (ABIES_ALBA.equals(species))
				prob_mort5ans = (a0 + a1*CBA + a2*CBA*CBA) * Math.exp((b0 + b1*CBA + b2*CBA*CBA)*cTS8);
			else {
				prob_mort5ans = (a0 + a1*CBA) * Math.exp((b0 + b1*CBA)*cTS8);

						// Applies only when basal area exceeds the species ceiling, and then
						// multiplies the probability by at least 2. Example: P. pinaster with
						// ceiling 80 and gha100 at 100 gives 2*1.25^0.75 ≈ 2.36.
						if ((CORR_GHA100 & (gha100>GhaMaxi(species))) )
								{
								double correction = 2*Math.pow(gha100/GhaMaxi(species),0.75);
								prob_mort5ans *= correction;
								}
			}
			// A negative fitted probability would turn into a survival gain later, so it is
			// floored at zero.
			if (prob_mort5ans<0.0  )
				prob_mort5ans = 0.0;


            //mortality of Austrian Pine
            if (PINUS_NIGRA.equals(species)){
                double ai=0.00529;
                double bi=-1.4706;
                double ci=403.6;
                double bbi=3.5444;
                double cci=6.1714;
                double IR5 = (0.005  * SydyDendromD.calcDDsousEc(species, dD5));
                double D13FSUR=(0.01*(t.getDbh() + dD5));
                prob_mort5ans =ai*1.0/(1.0+bi*Math.exp(-ci*IR5))*1.0/(1.0+Math.pow(bbi*D13FSUR,cci));
            }



			if (prob_mort5ans>0) {

				double nban = 5;
				double korr = (nban/prob_mort5ans)*(1.-Math.pow(1.-prob_mort5ans, 1./nban) ); /// correction factor
				double probm_annuelle = korr * prob_mort5ans/nban;

				double taux_survie_tot = Math.pow((1.-probm_annuelle), simulationStep);
				int survivants = (int)Math.floor(new_eff*taux_survie_tot);
				double survivants_partie_decimale = new_eff*taux_survie_tot - survivants;
				if (Math.random()<=survivants_partie_decimale) survivants++;
				new_eff = survivants;

			}
		}




		// The H/D test uses height and dbh at the end of the step, current values plus increments.
		// It is skipped when Test3 is set or when the projected dbh is not positive, which avoids
		// dividing by zero. Example: 20 m over 20 cm gives h_d = 100.
		if (CRITERE_HsurD && (t.getDbh()+dD_cm) > 0.0) {


			double h_d = 100.0*(t.getHeight()+dH_m)/(t.getDbh()+dD_cm);
			double h_d_max = H_D_max(species, t.getDbh()+dD_cm);



			if (PINUS_PINASTER.equals(species) & false){

				/// rules for H/D, only for pinaster.
				double seuil = 1.2*h_d_max;

				Logpln(true, "_SydyM", " h_d_max : "+h_d_max);

				if  (h_d > seuil) {
					Logpln(true, "_SydyM", " TOC : "  );
					double probm_annuelle = 0.5  + 0.5*(h_d - h_d_max)/(seuil-h_d_max);
					probm_annuelle = Math.min(1, probm_annuelle);
      	  double taux_survie_tot = Math.pow((1.-probm_annuelle), simulationStep);
					int survivants = (int)Math.floor(new_eff*taux_survie_tot);
					double survivants_partie_decimale = new_eff*taux_survie_tot - survivants;
					if (Math.random()<=survivants_partie_decimale) survivants++;
					new_eff = survivants;
					 Logpln(true, "_SydyM", " h_d_max : "+h_d_max+" h_d : "+h_d+" probm_annuelle : "+probm_annuelle+" taux_survie_tot : "+taux_survie_tot+" t.getEff() : "+t.getEff()+" new_eff : "+new_eff);
				}
			}
			else {
				// Exceeding the species H/D ceiling by more than 5% removes every stem of the
				// record at once. For example, a Fagus of 30 cm has h_d_max ≈ 99, so the tree dies
				// above about 104.
				double seuil = 1.05*h_d_max;
	     	if  (h_d > seuil)
					new_eff = 0;
			}
		}


		// Beyond the species age ceiling, a flat 2% yearly mortality is applied. Over a step of 5
		// the survival is 0.98^5 ≈ 0.904.
		if (CRITERE_AGE  &&  t.getAge30()> Age30Maxi(species) ) {
			double probm_annuelle = 0.02;
			double taux_survie_tot = Math.pow((1.-probm_annuelle), simulationStep);
			int survivants = (int)Math.floor(new_eff*taux_survie_tot);
			double survivants_partie_decimale = new_eff*taux_survie_tot - survivants;
			if (Math.random()<=survivants_partie_decimale) survivants++;
			new_eff = survivants;
		}


		if (!CRITERE_DEP)
		{
		// pas de prise en compte du depirissement
		}
		else if (CRITERE_DEP & version) {
      // the decline is applied on top of the mortality
			double deperissement_annuel = 0.05;
			// Survival under decline falls linearly with the step: 0.05 per year, so 0.75 for a
			// 5-year step.
			double survie_deperissement = 1.-deperissement_annuel*simulationStep;


      if (cell.getTLCSite()!=null){
        String sc = getSydySpeciesFirstChar(species.getValue()) ;
        // The decline survival is reduced further by how far the cell's current compensated
        // altitude falls below the species minimum, over a 300 m span clamped to [0,1]. A 150 m
        // deficit halves survival, and 300 m or more zeroes it.
        survie_deperissement *=  (1.-Math.min(1.,Math.max(0., (getSpeciesAltiCompMIN(sc) - cell.getAltiCompNow())  /300.  )));
      }

			// Decline applies only when the cell's flag matching the tree's species is set. Other
			// species keep the count from the earlier filters.
			if ((cell.getNoN() &&  PINUS_NIGRA.equals(species)) ||
				(cell.getNoY()  && PINUS_SYLVESTRIS.equals(species))  ||
				(cell.getNoR() && PINUS_UNCINATA.equals(species))  ||
				(cell.getNoH() && FAGUS_SILVATICA.equals(species) ) ||
				( cell.getNoS() && ABIES_ALBA.equals(species)) ) {
 						int survivants = (int)Math.floor(new_eff*survie_deperissement);
      		double survivants_partie_decimale = new_eff*survie_deperissement - survivants;
 						if (Math.random()<=survivants_partie_decimale) survivants++;
				int new_eff2 = survivants;
				// Diagnostic only: it logs when the decline filter returned more stems than it
				// started from, and the value is still used.
				if (new_eff2 > new_eff){
					Logpln(false, "_Sydy", "PROBLEME   Date: "+t.getScene().getDate()+"\tesp: "+t.getSpecies() + "  new_eff2: "+ new_eff2 + "   -  new_eff: "
					+new_eff);
				}
				new_eff = new_eff2;
			}
		}
		else if (CRITERE_DEP & !(version) )
		{   	// the decline multiplies the death rate of the step
 				if ((cell.getNoN() &&  PINUS_NIGRA.equals(species)) ||
							(cell.getNoY()  && PINUS_SYLVESTRIS.equals(species)) ||
							(cell.getNoR() && PINUS_UNCINATA.equals(species)) ||
							(cell.getNoH() && FAGUS_SILVATICA.equals(species) ) ||
							( cell.getNoS() && ABIES_ALBA.equals(species)) )  {
 						double mortalityRateIncrease = 10;
 						double deathRate =  (old_eff - new_eff)/(double)old_eff ;
 						double dnew_eff = (old_eff)*(1.- Math.min(1, mortalityRateIncrease * deathRate));
						 int new_eff2 = (int)Math.floor (dnew_eff + 0.5);
							if (new_eff2<new_eff) Logpln(true, "_Sydy", "Date: "+t.getScene().getDate()+"\tesp: "+t.getSpecies() + "\tnew_eff2: "+ new_eff2 + "   -  new_eff: "
												+new_eff);
 						if (new_eff2 > new_eff){
 							Logpln(true, "_Sydy", "PROBLEME   Date: "+t.getScene().getDate()+"\tesp: "+t.getSpecies() + "  new_eff2: "+ new_eff2 + "   -  new_eff: "
															+new_eff);
 						}
 						new_eff = new_eff2;
 					}
			}

		// The returned count is never above the input count unless a decline factor above 1
		// occurs. The tree object itself is not modified here.
		return new_eff;
	} /// END OF DEF.









    /**Returns the minimum value for the H/D  for trees with small DBH. */
    public static double H_D_min_Dinf5cm(SydySpecies species) {
        // Every listed species except P. sylvestris (27) keeps the default of 32. H_D_min uses
        // this value for dbh below 7.5 cm.
        double	H_D_min_Dinf5cm = 32.0;
        if (FAGUS_SILVATICA.equals(species))
            H_D_min_Dinf5cm = 32.0;
        if (PINUS_NIGRA.equals(species))
            H_D_min_Dinf5cm = 32.0;
        if (PINUS_SYLVESTRIS.equals(species))
            H_D_min_Dinf5cm = 27.0;
        if (PINUS_UNCINATA.equals(species))
            H_D_min_Dinf5cm = 32.0;
        if (ABIES_ALBA.equals(species))
            H_D_min_Dinf5cm = 32.0;
        return H_D_min_Dinf5cm;
    }

    /**
     * Returns 30 for non-positive dbh, defers to H_D_min_Dinf5cm below 7.5 cm, and otherwise
     * divides a species height curve in metres by dbh in metres. Example Fagus at 20 cm:
     * 18.208*0.2 + 0.896 = 4.54 m, and 4.54/0.2 ≈ 22.7. Species without a curve fall through to
     * 30.
     */
    public static double H_D_min(SydySpecies species, double dbhcm) {
        double H_D_min = 30.0;
        if (dbhcm <= 0.0)
            return H_D_min;
        if (dbhcm < 7.5)
            return H_D_min_Dinf5cm(species);

        //dbh is nonzero: allocate dbh in meters
        double dbhm = dbhcm * 0.01;
        double a;
        double b;
        double c;
        double htmin;
        if (FAGUS_SILVATICA.equals(species)) {
            a = 18.20841427;
            b = 0.8960539888;
            htmin = a * dbhm + b;
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (PINUS_UNCINATA.equals(species)) {
            a = 14.111260144;
            b = 1.0496852941;
            htmin = a * dbhm + b;
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (PINUS_NIGRA.equals(species)) {
            a = 32.3343;
            b = 0.6200;
            c = 0.9883;
            htmin = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (QUERCUS_PETRAEA.equals(species)) {
            a = 21.7574;
            b = 1.1207;
            c = 0.7443;
            htmin = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (PINUS_PINASTER.equals(species)) {
            a = 30.0461;
            b = 0.6704;
            c = 0.8872;
            htmin = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (PINUS_NIGRA.equals(species)) {
            a = 22.287481047;
            b = 0.2989737797;
            htmin = a * dbhm + b;
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (PINUS_SYLVESTRIS.equals(species)) {
            a = 10.534242954;
            b = 0.8350547197;
            htmin = a * dbhm + b;
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        if (ABIES_ALBA.equals(species)) {
            a = 24.145728525;
            b = 0.3208295951;
            htmin = a * dbhm + b;
            H_D_min = htmin / dbhm;
            return H_D_min;
        }
        return H_D_min;
    }




    /**Returns the maximum value for the H/D. */
    /// maximal H/D-ratios
    public static double H_D_max(SydySpecies species, double dbhcm) {
        // Returned for non-positive dbh, and for dbh ≥ 7.5 cm when the species has no curve.
        double H_D_max = 150.0;
        if (dbhcm <= 0.0)
            return H_D_max;
        if (dbhcm >= 7.5) {
            //dbh is nonzero: allocate dbh in meters
            double dbhm = dbhcm * 0.01;
            double a;
            double b;
            double c;
            double htmax;
            if (FAGUS_SILVATICA.equals(species)) {
                a = 74.553449583;
                b = 0.4426083116;
                c = 0.5617742784;
                // Curves have the form a*b^d*d^c over dbh d in metres. Example Fagus at 30 cm:
                // 74.55*0.783*0.508 ≈ 29.7 m, giving an H/D of about 99.
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }
            if (PINUS_UNCINATA.equals(species)) {
                a = 103.27465229;
                b = 0.1158090441;
                c = 0.8050564745;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }

            if (PINUS_NIGRA.equals(species)) {
                a = 70.8814;
                b = 0.3964;
                c = 0.6246;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }
            if (QUERCUS_PETRAEA.equals(species)) {
                a = 89.6952;
                b = 0.4197;
                c = 0.6852;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }
            if (PINUS_PINASTER.equals(species)) {
                a = 96.8304;
                b = 0.3318;
                c = 0.8073;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }
            if (PINUS_HALEPENSIS.equals(species)) {
                a = 103.27465229;
                b = 0.1158090441;
                c = 0.8050564745;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                //same curve as P. uncinata, with a 21% higher Hmax
                htmax = htmax * 1.21;
                H_D_max = htmax / dbhm;
                return H_D_max;

            }

            if (PINUS_SYLVESTRIS.equals(species)) {
                a = 57.381033586;
                b = 0.5086248066;
                c = 0.5353332384;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }

            if (ABIES_ALBA.equals(species)) {
                a = 80.477780691;
                b = 0.482500349;
                c = 0.6522899136;
                htmax = a * Math.pow(b, dbhm) * Math.pow(dbhm, c);
                H_D_max = htmax / dbhm;
                return H_D_max;
            }
            return H_D_max;
        } else {
            // For dbh up to 3 cm the ceiling is 1000, which Mortality's 1.05 margin makes hard to
            // exceed. Between 3 and 7.5 cm, the recursive call freezes the ceiling at its 7.5 cm
            // value.
            if (dbhcm <= 3.0) {
                H_D_max = 1000.0;
                return H_D_max;
            } else {
                H_D_max = H_D_max(species, 7.5);
                return H_D_max;
            }
        }
    }




    /**Returns the maximum age for the species. */
    public static double Age30Maxi(SydySpecies species) {
        // Compared with the tree's age30 in Mortality; unlisted species get 150.
        double Age30Maxi = 150.0;
        if (FAGUS_SILVATICA.equals(species))
            Age30Maxi = 200.0;
        if (PINUS_UNCINATA.equals(species))
            Age30Maxi = 200.0;
        if (PINUS_NIGRA.equals(species))
            Age30Maxi = 150.0;
        if (PINUS_SYLVESTRIS.equals(species))
            Age30Maxi = 175.0;
        if (ABIES_ALBA.equals(species))
            Age30Maxi = 200.0;
        if (QUERCUS_PUBESCENS.equals(species))
            Age30Maxi = 125.0;
        if (LARIX_DECIDUA.equals(species))
            Age30Maxi = 200.0;
        return Age30Maxi;
    }


    /**
     * Basal-area ceiling for Mortality's density correction. The default of 1000 means the
     * correction only starts above that value for species other than P. pinaster and P. nigra.
     */
    public static double GhaMaxi(SydySpecies species) {
        double GhaMaxi = 1000.0;
        if (PINUS_PINASTER.equals(species))
            GhaMaxi = 80.0;
        if (PINUS_NIGRA.equals(species))
            GhaMaxi = 100.0;
        return GhaMaxi;
    }

    /**Return the adjustment for the difference between the totalage and the
     * treeage30 */
    public static int AgeTotfromAge30(int age30, SydySpecies species) {
        // Species offset added to age30: 5 by default, 3, 1 or 0 for the listed species. Example:
        // age30 of 30 gives 35 for a default species.
        int dec = 5;
        if (PINUS_HALEPENSIS.equals(species))
            dec = 3;
        if (PINUS_PINASTER.equals(species))
            dec = 1;
        if (PSEUDOTSUGA_MENZIESII.equals(species))
            dec = 0;
        return age30 + dec;
    }

    /**
     * Returns 0 when the cell has no site record. Otherwise it returns site altitude shifted by
     * 440*(1-BeckerIRD).
     */
    public static double calcAltiCompNow(SydyTLCell cell, SydyInitialParameters settings) {

        SydyTLCSite tlcsite = cell.getTLCSite();
        double altinow = 0.0;
        double altiCompNow = 0.0;
        double BeckerIRD = 0.0;

        // pour eviter les plantages
        if (tlcsite != null) {

            SydyPlot plot = cell.getPlot();
            SydyStand stand = plot.getScene();

            double BeckerRT = tlcsite.BeckerRT;
            // BeckerRT is floored at 220 before the linear map, so BeckerIRD is never below about
            // 0.0037. Example: BeckerRT 1000 gives 1.0597, which lowers the compensated altitude
            // by about 26 m.
            BeckerIRD = (Math.max(220.0, BeckerRT) * 1.3538) / 1000. - 0.2941;

            if (settings.CCWillBeSimulated == true) {
                // With climate change simulated, altitude stays fixed up to the date 2000 and then
                // rises by decaltiAn per simulated year after it.
                if (stand.getDate() <= 2000.) {
                    altinow = tlcsite.alti;
                } else {
                    double adoucit_CC = 1.;
                    altinow = tlcsite.alti +
                        (stand.getDate() - 2000.) *
                        (adoucit_CC * tlcsite.decaltiAn);
                }

                altiCompNow = altinow + 440.0 * (1 - BeckerIRD);
            } else {
                altinow = tlcsite.alti;
                altiCompNow = altinow + 440.0 * (1 - BeckerIRD);
            }

        }

        return altiCompNow;
    }








    /**Returns the current nbjrr13 of the site, shifted by the climate change trend after 2000. */
    public static double calcNbjrr13Now(SydyTLCell cell, SydyInitialParameters settings) {

        SydyTLCSite tlcsite = cell.getTLCSite();
        double nbjrr13Now = 0.0;
        double rrmoy13Now = 0.0;

        // pour eviter les plantages
        if (tlcsite != null) {

            SydyPlot plot = cell.getPlot();
            SydyStand stand = plot.getScene();

            if (settings.CCWillBeSimulated == true) {
                if (stand.getDate() <= 2000.) {

                    nbjrr13Now = tlcsite.nbjrr13;
                } else {

                    rrmoy13Now = tlcsite.rrmoy13 +
                        tlcsite.decrr13 * (stand.getDate() - 2000.);
                    nbjrr13Now = tlcsite.nbjrr13 +
                        0.0615660 * (rrmoy13Now - tlcsite.rrmoy13);
                }
            } else {

                nbjrr13Now = tlcsite.nbjrr13;
            }

        }
        return nbjrr13Now;
    }

    /**Returns the estimated site index for several species. */
    public static double[] calcHdom80shryn(SydyTLCell cell, double altiCompNow, double nbjrr13Now) {

        double staloc2;
        double distcrete;
        double gha;
        double profsond;

        double _a;
        double _b;
        double _c;
        double _f;

        double hdom80s;

        double _d;
        double _e;
        double hdom80h;

        double _k;
        double _g;
        double _h;
        double hdom80r;
        double hdom80y;
        double hdom80n;

        double[] hdom80shryn = new double[5];

        SydyTLCSite tlcsite = cell.getTLCSite();

        // pour eviter les plantages
        if (tlcsite != null) {
            staloc2 = tlcsite.cs;

            // distcrete and gha are fixed constants here, not read from the cell or site.
            distcrete = 300.0; //convention
            gha = 20.0; //convention

            profsond = tlcsite.Vtx_prof_cm;

            _a = 12.1902;
            _b = 0.0483;
            _c = 0.0998;
            _f = 0.00473;
            hdom80s = (_a + _b * tlcsite.dist_rhone) *
                (1.0 + _c * (staloc2 - 3.0)) *
                (1.0 - _f * (tlcsite.m100s + 65.0));

            _a = 21.1221;
            _b = -329.9;
            _c = 0.1252;
            _e = 0.0502;
            _f = 0.00666;
            _d = -0.0004;
            // dist_rhone divides the base term, so values near zero produce extreme heights. The
            // power's base is floored at 0.3 for low staloc2.
            hdom80h = (_a + _b / tlcsite.dist_rhone) *
                Math.pow(Math.max(0.3, 1.0 + (staloc2 - 2.95)), _c) *
                (1.0 - _d * (altiCompNow - 1550.0)) *
                (1.0 - _e * (tlcsite.pente - 28.0)) *
                (1.0 - _f * (tlcsite.m100s + 55.0));

            _a = 12.9775;
            _b = 0.0319;
            _k = 0.000391;
            _g = 0.0103;
            _h = 0.000141;

            hdom80r = (_a - _b * tlcsite.pente) *
                (1.0 + _k * (distcrete - 425.0)) *
                (1.0 + _g * (gha - 38.0)) *
                (1.0 - _h * (altiCompNow - 1700.0));
            _a = 16.9746;
            _b = -2058.4;
            _c = 0.00149;
            _g = 0.00665;
            _d = 0.1409;

            // altiCompNow divides the base term, so this value depends on the compensated altitude
            // from calcAltiCompNow being non-zero.
            hdom80y = (_a + _b / altiCompNow) *
                (1.0 - _c * (tlcsite.pente - 21.0)) *
                (1.0 + _g * (gha - 33.0)) *
                (1.0 + _d * (staloc2 - 2.8));

            _a = 8.0394;
            _b = 0.1751;
            _d = -0.00016;
            _e = 0.0199;

            hdom80n = (_a + _b * profsond) *
                (1.0 + _d * (altiCompNow - 1150.0)) *
                (1.0 + _e * (staloc2 - 2.8));



            hdom80shryn[0] = hdom80s;
            hdom80shryn[1] = hdom80h;
            hdom80shryn[2] = hdom80r;
            hdom80shryn[3] = hdom80y;
            hdom80shryn[4] = hdom80n;
        }
        return hdom80shryn;
    }


    /**Returns the current vegetation level number from the RT-class and the compensated altitude. */
    public static int calcEtageNowNum(SydyTLCell cell, double altiCompNow) {

        int etageNowNum = 0;
        SydyTLCSite tlcsite = cell.getTLCSite();


        // pour eviter les plantages
        if (tlcsite != null) {

            double BeckerRT = tlcsite.BeckerRT;
            double BeckerIRD = (Math.max(220.0, BeckerRT) * 1.3538) / 1000. - 0.2941;

            //set the base class to the actual RT-Class
            if (BeckerRT < 925.13 + 0.0108 * tlcsite.alti) {
                etageNowNum = 11;

                // Each threshold passed adds one level, up to seven, so the series ends at 18 (or
                // 28 below). Thresholds shift with BeckerIRD around its value of 1. Example:
                // BeckerIRD 1 and altiCompNow 1300 pass three thresholds, giving 14.
                if (altiCompNow > 500 + 200. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1020 + 200. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1270 + 120. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1635 + 75. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1812.5 + 50. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 2100 + 0. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 2350 + 0. * (BeckerIRD - 1.0)) etageNowNum++;
                // These overrides run after the increments, so any compensated altitude below 250
                // gives 10, and below 0 gives 1, whatever the count reached.
                if (altiCompNow < 250) etageNowNum = 10;
                if (altiCompNow < 0) etageNowNum = 1;
            } else {
                etageNowNum = 21;

                if (altiCompNow > 610 + 200. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1180 + 165. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1366 + 120. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1685 + 75. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 1840 + 50. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 2100 + 0. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow > 2350 + 0. * (BeckerIRD - 1.0)) etageNowNum++;
                if (altiCompNow < 250) etageNowNum = 20;
                if (altiCompNow < 0) etageNowNum = 2;
            }
        }
        return etageNowNum;
    }


    /**
     * Percentage of radius with d negative: htm^d shrinks as height grows, so the result moves
     * from 100 for very small trees toward 100-39.2 ≈ 60.8 for tall ones. Example: 10 m gives
     * about 99.9, and 20 m about 67.1.
     */
    public static double calcAubierPctOnRadius(double htm){

        double b = 39.20283;
        double c = 1126642.;
        double d = -5.232615;

        double aubpct = 100. - b * Math.exp(-c * (Math.pow(htm, d)));

        return aubpct;
    }


    /**
     * The flags are checked before species, so useFAGACEES wins over useGYMNOS, and both win over
     * the inline formulas. The gymnosperm routine is passed PI*Dg rather than Dg. Example for P.
     * pinaster: Dg 30 and Nha 1000 give exp(-(11.982-1.711*ln 30)) ≈ 0.00211, so the RDI is about
     * 2.1.
     */
    public static double calcRDI(double Nha, double Dg, SydySpecies species, boolean useFAGACEES, boolean useGYMNOS){
        if (useFAGACEES) return SydyFgAllometryCalculator.calcRdiFAG(Nha, Dg, species);
        else if (useGYMNOS) return SydyGymnos.calcRdiGYM (PI * Dg,  Nha);
        else if (PINUS_PINASTER.equals(species))
         return Nha * Math.exp(-(11.982 - 1.711 *
                          Math.log(Dg)));
        else return Nha * Math.exp(-(16.12188 - 2.002565*Math.log(PI*Dg)));
    }



    /**
     * Inverse of calcRDI with the same dispatch order: for the two inline formulas, Nha is Rdi
     * divided by the same density factor. Feeding the result back into calcRDI returns Rdi, and
     * the second log prints that check.
     */
    public static double calcNhafromRdiDg(double Rdi, double Dg, SydySpecies species, boolean useFAGACEES, boolean useGYMNOS){

      Logpln(false, "_Sydy4", "\n SydyDendrom.calcNhafromRdiDg"+
                             " Rdi : "+Rdi+
                             " Dg : "+Dg+
                             " species : "+species+
                             " useFAGACEES : "+useFAGACEES );
        double Nha;

    		if (useFAGACEES)
            Nha = SydyFgAllometryCalculator.calcNhafromRdiDgFAG(Rdi, Dg, species);
    		else if (useGYMNOS) Nha = SydyGymnos.calcNhafromRdiDgGYM (Rdi, Dg);
    		else if (PINUS_PINASTER.equals(species))
              Nha =  Rdi / Math.exp(-(11.982 - 1.711 * Math.log(Dg)));
    		else Nha = Rdi / Math.exp(-(16.12188 - 2.002565 * Math.log(PI * Dg)));

        Logpln(false, "_Sydy4", "SydyDendrom.calcNhafromRdiDg"+
                             " Nha obtenu : "+Nha+
                             " RDI recalc : "+calcRDI(  Nha,  Dg,  species,  useFAGACEES,  useGYMNOS)+
                             "\n" );


        return Nha;
    }







}
