package sydy.model.dd;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import sydy.model.SydyTree;
import sydy.model.SydyUseful;

/**
 * calcul of branches
 */
public class SydyBranches{

	/**
	 * Builds the branches of a tree with the ALEP model
	 * @param tree
	 * @return list of branches, each one a double[9]
	 */
	public static ArrayList setTreeBranchesPH1(SydyTree tree) throws Exception{

		// Each element is a double[9]. Index 0 is age at birth, 1 is birth height in m, 2 is
		// diameter in mm, 3 is insertion angle and 4 is branch angle, both in grades. Index 5 is
		// horizontal extension in cm, 6 is oblique length in cm and 7 is the alive flag. Indexes 3
		// and 8 are never set here and stay 0.
		ArrayList branchesOfThisTree = new ArrayList();

		// Gather curves (course of age in years, course of height in m)
		ArrayList curves = SydyUseful.slurph(tree);
		ArrayList ageSuccession = (ArrayList)(curves.get(0));
		ArrayList heightSuccession = (ArrayList)(curves.get(1));
		// Shoots are taken as consecutive height pairs, so fewer than two heights yields an empty
		// list.
		int nbh = heightSuccession.size();

		// variable initialisation
		double treeDbh = tree.getDbh();
		// Used both as the top for distances in cm and in the diameter curve. A height equal to a
		// branch birth height gives a distance of 0 and so a diameter of 0, floored to 2 mm.
		double treeHeight = tree.getHeight();
		double treeHeightToCrownBase = tree.getCrownBaseHeight();

		// computing of LDRAMO (Living branches ORDer whorl from top)
		int orderOfLowestLivingWhorl = 0;
		// Counts whorls from the top down to the first shoot whose base lies below the crown base,
		// that shoot included. With nbh - kont equal to 1 for the top shoot, every shoot whose
		// depth index is below this count gets branch[7] = 1.0, marking it as living.
		for (int kont = nbh-1; kont >= 1; kont--){
			double bottomOfAnnualShoot = ((Double)(heightSuccession.get(kont-1))).doubleValue();
			orderOfLowestLivingWhorl++;
			if (bottomOfAnnualShoot < treeHeightToCrownBase)
				break;
		}

		// Process the branches
		for (int kont = nbh-1; kont >= 1; kont--) {

			double bottomOfAnnualShoot = ((Double)(heightSuccession.get(kont-1))).doubleValue();
			double topOfAnnualShoot = ((Double)(heightSuccession.get(kont))).doubleValue();

			// Compute branches only above crown base
			if (bottomOfAnnualShoot < treeHeightToCrownBase)
				continue;

			// Number of whorl branches, increasing with annual shoot length
			double lpa = 100 * (topOfAnnualShoot-bottomOfAnnualShoot);
			// Truncation after adding 0.5 rounds to the nearest integer. For lpa = 50 cm: 1.02 +
			// 5.2 + 0.5 = 6.72, so 6 branches. The count is always at least 1, because 1.02 + 0.5
			// already exceeds 1 for any non-negative shoot length.
			int nbbr = (int)(1.02 + 0.104 * lpa + 0.5);

			// Create the branches
			for (int kontt = 1; kontt <= nbbr; kontt++) {
				double[] branch = new double[9];
				// The age curve must hold Integer and the height curve Double, or these casts
				// throw ClassCastException. The age stored is that of the shoot's base, index
				// kont-1.
				branch[0] = ((Integer)(ageSuccession.get(kont-1))).intValue();      // cambial age at birth - in y
				branch[1] = bottomOfAnnualShoot;        							// branch birth height - in m
				branch[2] = get1BranchDiameter_ALEP_ (branch[1], treeDbh, treeHeight); // branch diameter - in mm
				double dist_cime_cm = 100 * (treeHeight-branch[1]);
				branch[5] = calc_ET_ALEP(dist_cime_cm,branch[2]); // horiz extension - in cm
				// Must follow the extension, because the branch angle is computed from branch[5].
				branch[4] = calc_AB_ALEP(branch[5],branch[2]);
				// Fitted wood length
				branch[6] = (branch[5])/Math.sin(Math.PI*branch[4]/200);

				// Dead/Alive characteristic
				if (nbh - kont < orderOfLowestLivingWhorl)
					branch[7] = 1.0;

				// Put this branch in succession of branches
				branchesOfThisTree.add(branch);
			}
		}
		return branchesOfThisTree;
	}

	/**
	 * Builds the branches of a tree with the PNN model
	 * @param tree
	 * @param Hdom9
	 * @return list of branches, each one a double[9]
	 */
	public static ArrayList setTreeBranchesPNN(SydyTree tree, double Hdom9){

		ArrayList branchesOfThisTree = new ArrayList();
        	
		// Gather curves (course of age in years, course of height in m)
		ArrayList curves = SydyUseful.slurph(tree);
		ArrayList ageSuccession = (ArrayList)(curves.get(0));
		ArrayList heightSuccession = (ArrayList)(curves.get(1));
		int nbh = heightSuccession.size();

		// variable initialisation
		double treeDbh = tree.getDbh();   // we ignore changes in diameter (growth) between birth of this branch (probably when tree was higher than now), and the present
		double treeHeight = tree.getHeight();
		double treeHeightToCrownBase = tree.getHcb_(tree);
		// Height down to which branches will be computed (BDRAMI-LDRAMO, see below), based on the contiguity of branch whorls with the crown
		double treeHeightToHighestLivingBranchContiguousToCrown = treeHeightToCrownBase;  
		// Height/diameter ratio with height in m and dbh in cm. It falls back to 32 when dbh is 0,
		// which avoids division by zero.
		double h_d= (treeDbh > 0.0 ? 100*treeHeight/treeDbh : 32.0); // hauteur relative de l'arbre, utilisee dans nbbr_PNN()

		// computing of LDRAMO (Living branches ORDer whorl from top) : height limit below which branches have to be simulated, even dead ones
		int orderOfLowestLivingWhorl = 0;
		for (int kont = nbh-1; kont >= 1; kont--){

			// Wood heights of this shoot (i.e. between treeHeight and treeHeightToCrownBase)
			double bottomOfAnnualShoot = ((Double)(heightSuccession.get(kont-1))).doubleValue();
 
			// current order of living branch whorl : increment
			orderOfLowestLivingWhorl++; 

			// Stop when the base of the shoot is below the limit of contiguity with the crown
			if (bottomOfAnnualShoot < treeHeightToHighestLivingBranchContiguousToCrown)
				break;	  // out of the loop on the orderOfLowestLivingWhorl+1 branch whorls
		}

		// Process the branches
		for (int kont = nbh-1; kont >= 1; kont--) {

			// Wood heights of this shoot (i.e. between treeHeight and treeHeightToCrownBase)
			double bottomOfAnnualShoot = ((Double)(heightSuccession.get(kont-1))).doubleValue();
			double topOfAnnualShoot = ((Double)(heightSuccession.get(kont))).doubleValue();

			// Compute branches only between tree height and the level of the lowest living branch order (i.e. LDRAMO = orderOfLowestLivingWhorl)
			// If bottomOfAnnualShoot < treeHeightToHighestLivingBranchContiguousToCrown, the base of current shoot is located too low, under the lowest living order
			if (bottomOfAnnualShoot < treeHeightToHighestLivingBranchContiguousToCrown)
				continue;

			// Naive estimate of the number of branches to be created for this growth year
			double lpa = 100 * (topOfAnnualShoot-bottomOfAnnualShoot);
			double dist_cime_cm = 100 * (treeHeight-bottomOfAnnualShoot);
			int nbbr = nbbr_PNN (lpa, dist_cime_cm, h_d);   // also works when <treeHeightToCrownBase

			// Whorl contiguous to the crown
			boolean contiguityOfCrownOfCurrentBranchOrder = (bottomOfAnnualShoot >= treeHeightToHighestLivingBranchContiguousToCrown);

			// Halve branch number in whorls below crown base but contiguous to the crown
			boolean secondWholeOrWorse = ( (bottomOfAnnualShoot < treeHeightToCrownBase) && contiguityOfCrownOfCurrentBranchOrder );
			// Adding 0.5 before truncation rounds half the count up, e.g. 3 becomes 2 and 1 stays
			// 1.
			if (secondWholeOrWorse)
				nbbr = (int)(0.5*nbbr+0.5);

			// Create the branches
			for (int kontt = 1; kontt <= nbbr; kontt++) {				
				double[] branch = new double[9];
				branch[0] = ((Integer)(ageSuccession.get(kont-1))).intValue();      // cambial age at birth - in y
				branch[1] = bottomOfAnnualShoot;        							// branch birth height - in m
				branch[2] = get1BranchDiameter_PNN_ (branch[1], treeDbh, treeHeight,treeHeightToCrownBase) ; // branch diameter - in mm
				// Floors the diameter at 4 mm before it feeds the logarithms and the division
				// below.
				branch[2] = Math.max(4,branch[2]) ;

				// The depth index runs 1 for the top shoot, 2 for the next and so on. It raises
				// the angle toward aa + bb*... as whorls get older.
				branch[3] = calc_AI_PNN(nbh-kont,branch[2]); // insertion angle - in grades
				branch[5] = calc_ET_PNN(dist_cime_cm,branch[2]); // horiz extension - in cm
				// Average radial growth, with the age floored at 5 years. A 12 mm branch born at
				// age 2 gives 12/5 = 2.4 mm/yr.
				double ddmoy_mm = branch[2]/(Math.max(5, branch[0])); // in mm/yr
				branch[4] = calc_AB_PNN(branch[5], branch[2], branch[3], ddmoy_mm);
				// Runs after the max(5, ...) floor inside calc_AB_PNN, so the insertion angle
				// alone bounds the result from above.
				branch[4] = Math.min(branch[4],1.25 * branch[3]); // branch angle capped to 1.25 times the insertion angle
				// Fitted wood length
				branch[6] = (branch[5])/Math.sin(Math.PI*branch[4]/200);

				// Dead/Alive characteristic
				branch[7] = 0.0;
				if (nbh - kont < orderOfLowestLivingWhorl)
					branch[7] = 1.0;

				// Put this branch in succession of branches
				branchesOfThisTree.add(branch);

				// oblique length limited to the distance from the top
				double rapp = branch[6]/dist_cime_cm; // longueur oblique par rapport a longueur distance cime
				// The array was already added to the list. Rescaling it in place still changes the
				// stored branch, so the oblique length never exceeds the distance to the top. The
				// horizontal extension is then recomputed from the same angle.
				if (rapp > 1){
					branch[6] = branch[6]/rapp;
					branch[5] = branch[6]*Math.sin(Math.PI*branch[4]/200);
				}

				// To debug...
				if (dist_cime_cm+0.5 < branch[6])
					SydyUseful.Logpln(false, "_Sydy", "  age arbre / naiss brch : " + branch[0] + "  haut (m): " + SydyBranches.R1(branch[1]) + "\tbottomOfAnnualShoot : " + SydyBranches.R1(bottomOfAnnualShoot) + "  kontt: " + kontt 
					       + "  diam (mm): " + SydyBranches.R0(branch[2]) + "  ai_grd (grd): " + SydyBranches.R1(branch[3]) + "  ab_grd (grd): " + SydyBranches.R0(branch[4]) 
					       + "  horiz bt (cm): " + SydyBranches.R0(branch[5]) + "  horiz max (cm): " + SydyBranches.R0(branch[8]) + "  obliq bt (cm): " + branch[6] 
					       + "  Dead/Alive: " + branch[7] + "  dist_cime_cm: " + dist_cime_cm);
			}
		}
		return branchesOfThisTree;
	}
    
	/**
	 * free-format 1 digit
	 * @param x
	 * @return x formatted with at most one decimal
	 */
	public static String R1(double x){
		// Locale.ENGLISH fixes the decimal separator as a dot, independent of the default locale.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);  // empeche le separateur de milliers
		return nf.format(x);
	}

	/**
	 * free-format 0 digit
	 * @param x
	 * @return x formatted without decimals
	 */
	public static String R0(double x){
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);  // empeche le separateur de milliers
		return nf.format(x);
	}

    /******************************************************************************************************************************************************************
     *    fons_alep_pour_peupliers_dominants()
     *****************************************************************************************************************************************************************/

    public static double get1BranchDiameter_ALEP_ (double heightOfThisBranchInM, double treeDbh, double treeHeight){
        double [] prob_cum_dr_PH = {0.15,0.29,0.41,0.51,0.61,0.68,0.75,0.81,0.86,0.9,0.93,0.95,0.97,0.99,1.0};
        double dbx5x = 1.984 * treeDbh;                 // le diametre maximum des branches, pour une hauteur d'insertion donnee
        // Relative height of the largest branch. For treeHeight = 20 m and dbh = 20 cm,
        // height/dbh*100 = 100, giving 0.1*(5.59 + 0.994) = 0.658. The curve a*d*exp(-b*d) peaks
        // at d = 1/b, i.e. 20*(1 - 0.658) = 6.8 m below the top, where it equals exactly dbx5x.
        // The value must stay below 1 for b to be positive.
        double prdbx5x = 0.1 * (5.59 + 0.00994 * (100 * treeHeight/ treeDbh));
        double b = 1.0/(treeHeight * 100 * (1.0 - prdbx5x));
        double a = b * Math.exp(1.0) * dbx5x;
        double dist_cm = 100 * (treeHeight - heightOfThisBranchInM);
        double dbx = a * Math.exp(-b * dist_cm) * dist_cm; // diam theorique fonction de la distance a la cime
        double tirage = Math.random();
        int i=0;
        // Math.random() is below 1.0 and the last cumulative value is exactly 1.0, so the loop
        // always stops inside the array. The draw picks a class i from 0 to 14, giving dr from 0.1
        // to 1.5 times the theoretical diameter.
        while (tirage > prob_cum_dr_PH[i]){
            i +=1;
        }
        double dr = (i + 1) * 0.1;
        double diambr = dr * dbx;  //diametre dr des branches proportionnellement a dbx_alep
        // Diameters are floored at 2 mm, which also keeps the logarithms in the angle and
        // extension fits finite.
        double dbr_ALEP_ = Math.max(2, diambr);
        return dbr_ALEP_;
    }

    /*******************************************************************************************************************************************************************
     *     calc_aimPH1
     ********************************************************************************************************************************************************************/
    public static double calc_aimPH1(int numero)  {
        double V = numero;
        // Quadratic in the whorl number. For numero = 2 it gives 18.2 - 39 + 21.84 = 1.04.
        double aimPH1 = 18.2 -19.5 * V + 5.46 * V*V ;
        return aimPH1;
    }

    /*******************************************************************************************************************************************************************
     *    calc_AB_ALEP
     ********************************************************************************************************************************************************************/
    public static double calc_AB_ALEP(double et_cm, double diam_brch_mm){
        double a = 95.7496;
        double b = 0.1634;
        double aa = -51.2206;
        double bb = -33.9328;
        // The angle is in grades, and the fit is floored at 5 grades so the sine below stays
        // positive.
        double ab_grades = a * Math.pow(et_cm,b) + aa + bb * Math.log(diam_brch_mm);
        ab_grades = Math.max(5,ab_grades);
        return ab_grades;
    }
    /*******************************************************************************************************************************************************************
     *    calc_ET
     ********************************************************************************************************************************************************************/
    public static double calc_ET_ALEP(double dist_cime_cm, double diam_brch_mm){
        double a = 0.6663;
        double b = 0.2474;
        double c = 0.4907;
        // Power law in diameter times an exponential of distance from the top. Both inputs must be
        // positive for the logarithm.
        double et_cm = Math.exp(a * Math.pow(dist_cime_cm,b) + c * Math.log(diam_brch_mm));
        return et_cm;
    }
    /*******************************************************************************************************************************************************************
     *    calc_EX
     ********************************************************************************************************************************************************************/
    public static double calc_EX_ALEP(double dist_cime_cm, double diam_brch_mm){
        double a = 0.8788;
        double b = 0.1973;
        double c = 0.5588;
        double ex_cm = Math.exp(a * Math.pow(dist_cime_cm,b) + c * Math.log(diam_brch_mm));
        return ex_cm;
    }
    /*******************************************************************************************************************************************************************
     *    nbbr_ALEP
     ********************************************************************************************************************************************************************/
    public static int nbbr_ALEP( double lpa){  // Nb de branches verticillaires fonction croissante de la longueur annuelle de pousse  lpa
        // Same rounding as the whorl count in setTreeBranchesPH1.
        int nbbr = (int)(1.02 + 0.104 * lpa + 0.5);
        return nbbr;
    }

    /*******************************************************************************************************************************************************************
     *    htrel_MaxDx_ALEP
     ********************************************************************************************************************************************************************/
    public static double htrel_MaxDx_ALEP(double ht_m, double dbh_cm ){
        double htrel_MaxDx_ALEP_ = 0.1 * (5.59 + 0.00994 * (100 * ht_m/ dbh_cm));
        return htrel_MaxDx_ALEP_;
    }





    /*******************************************************************************************************************************************************************
     *    fons_pour_PNN()
     *****************************************************************************************************************************************************************/

    public static double get1BranchDiameter_PNN_ (double heightOfThisBranchInM, double treeDbh, double treeHeight,double treeHeightToCrownBase) {
        double [] prob_cum_dr_PNN = {0.0006,0.01,0.05,0.09,0.13,0.18,0.27,0.42,0.59,1.0};
        double dbx5x = MaxDx_PNN(treeHeight,treeDbh);                // le diametre maximum des branches, pour une hauteur d'insertion donnee
        double prdbx5x = htrel_MaxDx_PNN(treeHeight,treeDbh,treeHeightToCrownBase);       // position relative, par rapport a la hauteur de l'arbre, de la hauteur d'insertion
        // c'est a dire hauteur dbx5x / hauteur de l'arbre
        double b = 1.0/(treeHeight * 100 * (1.0 - prdbx5x));
        double a = b * Math.exp(1.0) * dbx5x;
        double dist_cm = 100 * (treeHeight - heightOfThisBranchInM);
        double dbx = a * Math.exp(-b * dist_cm) * dist_cm;   // diam theorique fonction de la distance a la cime
        double tirage = Math.random();
        int i=0;
        // The last cumulative value is 1.0, so the search always ends inside the array. Here dr
        // ranges from 0.1 to 1.0, with most of the weight on the top classes.
        while (tirage > prob_cum_dr_PNN[i]){
            i +=1;
        }
        double dr = (i + 1) * 0.1;
        double diambr = dr * dbx; //diametre dr des branches proportionnellement a dbx_alep
        return  diambr;
    }

    /*******************************************************************************************************************************************************************
     * calc_AI_PNN
     *******************************************************************************************************************************************************************/
    public static double calc_AI_PNN(int numero, double diam_brch_mm)  {
        double aa = 46.3348;
        double bb = 27.304;
        double cc = 0.0704;
        double bbb = -0.7408;
        double ccc = 0.0131;
        double ai_grd = aa + bb *(1.0 - Math.exp(-cc*numero))/(1.0 + bbb * Math.exp(-ccc * diam_brch_mm));
        ai_grd = Math.max(5,ai_grd);
        return ai_grd;
    }

    public static double calc_AB_PNN(double et_cm, double diam_brch_mm, double ai_grd, double ddmoy_mm){
        double a = 8.5277;
        double b = 0.5022;
        double aa = 145.3;
        double bb = -52.5166;
        double ab_grd = a * Math.pow(et_cm,b) + aa + bb * Math.log(diam_brch_mm);
        ab_grd = Math.max(5,ab_grd);
        return ab_grd;
    }
    /*******************************************************************************************************************************************************************
     *    calc_ET_PNN
     *******************************************************************************************************************************************************************/
    public static double calc_ET_PNN(double dist_cime_cm, double diam_brch_mm){
        double a = 0.644;
        double b = 0.2147;
        double c = 0.7411;
        double et_cm = Math.exp(a * Math.pow(dist_cime_cm,b) + c * Math.log(diam_brch_mm));
        return et_cm;
    }

    /*******************************************************************************************************************************************************************
     *    nbbr_PNN
     *******************************************************************************************************************************************************************/
    public static int nbbr_PNN(double lpa, double dist_cime_cm,double h_d){  // Nb de branches verticillaires fonction croissante de la longueur annuelle de pousse  lpa
        double nb ;
        double oalo = 1.946878913;
        double _lpa = 0.111991228;
        double _lpa2= - 0.00079184;
        double _distcime = -0.001567261;
        double _h_d = -0.009717706;

        nb = oalo + _lpa * lpa + _lpa2 * lpa * lpa+ _distcime*dist_cime_cm + _h_d*h_d;

        double ecart_type_residuel = 1.079024;
        double tirage = SydyUseful.nextGaussian();
        // The residual draw is clipped to ±2 standard deviations, and the final count is clamped
        // to 0..7 before rounding. A whorl can therefore have no branches.
        tirage = Math.min(Math.max(tirage, -2), 2);
        nb += tirage * ecart_type_residuel;
        if( nb <0) nb =0;
        if( nb >7) nb =7;
        // Adds 0.5 and truncates, so 3.5 becomes 4. Counts are always between 0 and 7.
        return (int)( nb +0.5 );
    }

    /*******************************************************************************************************************************************************************
     *    MaxDx_PNN
     *******************************************************************************************************************************************************************/
    public static double MaxDx_PNN (double ht_m, double dbh_cm ){
        double ht_cm  = ht_m * 100;
        double c130_mm = dbh_cm * 10* Math.PI;
        double h_d = 100 * ht_m/ dbh_cm;
        double oalo =  27.78497;
        double _c130_mm = 0.03004 ;
        double _h_d = -0.13634;
        // Circumference at breast height, in mm, comes from dbh in cm times 10 times pi. For dbh =
        // 20 cm that is about 628 mm.
        double dbx5x =  oalo +   _c130_mm * c130_mm + _h_d * h_d;
        return dbx5x ;
    }

    /*******************************************************************************************************************************************************************
     *    htrel_MaxDx_PNN
     *      position du diametre maximum sur une branche / hauteur de l'arbre
     *******************************************************************************************************************************************************************/
    public static double htrel_MaxDx_PNN (double ht_m, double dbh_cm, double hcb_m ){
        double ht_cm  = ht_m * 100.;
        double c130_mm = dbh_cm * 10 * Math.PI;
        double longhoup_cm = 100 * (ht_m - hcb_m);                                // longueur du houppier
        double _ht_cm = 1.0231 ;
        double _c130_mm = -0.29437 ;
        double _longhoup_cm = -0.46454;
        double htdmx_cm = _ht_cm * ht_cm + _c130_mm * c130_mm + _longhoup_cm * longhoup_cm;
        // Height of the largest branch divided by tree height. The fit can return a negative value
        // for small trees with a long crown.
        double htrel = htdmx_cm / ht_cm;
        return htrel;
    }

}
