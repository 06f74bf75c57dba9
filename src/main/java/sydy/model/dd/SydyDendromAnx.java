/*
 * Computes per-tree growth for a stand simulator: the height increment over a simulation step,
 * derived from the dominant-height increment the caller supplies, and the diameter increment over
 * a step. It also holds helper curves that relate height, diameter and bark thickness for each
 * species. The increment methods read the tree (diameter, height, ages, competition indices,
 * vigour) and its cell (hdom9, Gha9, Hmax). They hand site dominant height to SydySite.calcHdom
 * and bark conversions to SydyDendromD. Each formula is picked by a chain of equals tests against
 * SydySpecies constants, with a fallback for the rest. No fields are held; outputs vary between
 * identical calls only through the Gaussian draws made when Test4 or Test5 is set.
 */
package sydy.model.dd;

import java.util.Random;

import jeeb.lib.util.Log;

import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;
import sydy.model.SydyUseful;
import sydy.si.SydySite;

public class SydyDendromAnx {

	/**
	 * Calcul de l'accroissement en hauteur de l'arbre sur le pas de simulation
	 * @param SimulationStep
	 * @param t
	 * @param dHdom
	 * @param hdomi
	 * @param hdomf
	 * @param Test1
	 * @param Test2
	 * @param Test3
	 * @param Test4
	 * @param Test5 ajoute un écart aléatoire (loi normale) + la vigueur de l'arbre
	 * @return accroissement en hauteur
	 */
  static public double calcHeightGrowth_421(int SimulationStep, SydyTree t, double dHdom, double hdomi, double hdomf, boolean Test1, boolean Test2, boolean Test3, boolean Test4, boolean Test5) 
  {
    // hdom9 of the tree's cell is the reference height for both the size threshold and the
    // relative height xHrney used below.
    double hdom9cell = t.getCell().getHdom9();
    
    // Trees with dbh of at least 5 and height of at least a third of hdom9 follow the proportional
    // model; all others take the species models for small trees. For example, with hdom9 = 20 the
    // height limit is 6.6.
    final boolean SUP_SEUIL_H = t.getDbh() >= 5 && t.getHeight() >= 0.33 * hdom9cell;
    
    SydySpecies species = t.getSpecies();
    final SydyTLCell cell = t.getCell(); 
    
    // A small tree whose species matches none of the small-tree branches below keeps dH = 0.
    double dH = 0; 
    
    if(SUP_SEUIL_H) 
    { // #1
      // When hdomi is zero or negative, the tree simply receives the full dominant-height
      // increment.
      if(hdomi <= 0.00) dH  = dHdom;
      else {
        double a = 0;
        // a + (1 - a)/x equals 1 at x = 1 for every a, so a tree as tall as hdom9 grows like the
        // dominant height; a only sets how fast the ratio falls for shorter trees.
        if (SydySpecies.FAGUS_SILVATICA.equals(species))      a = 1.5057;
        else if (SydySpecies.ABIES_ALBA.equals(species))      a = 1.1620;
        else if (SydySpecies.PINUS_NIGRA.equals(species))     a = 1.3063;
        else if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) a = 1.2069 ;
        else if (SydySpecies.PINUS_UNCINATA.equals(species)) a = 1.3150 ;
        else a = 1.3; // autres espèces
        
        double xHrney =  t.getHeight() / hdom9cell ;
        // Capping relative height at 1.15 bounds the ratio for very tall trees; for beech it gives
        // at most 1.5057 - 0.5057/1.15 = 1.066.
        xHrney = Math.min(1.15, xHrney);
        
        // Worked example, beech at xHrney = 0.8: 1.5057 - 0.5057/0.8 = 0.8736, so dH = 0.8736 *
        // dHdom.
        double dH_dHdom =  a + ((1-a) /xHrney );
        // Close to the one-third threshold the ratio can turn negative (beech at x = 0.33 gives
        // about -0.027); this floor turns that into zero growth.
        dH = Math.max(0, dH_dHdom * dHdom);
      } // #2
    }  // # 1
      
    else if (! SUP_SEUIL_H) { // #1 
      if (SydySpecies.PINUS_SYLVESTRIS.equals(species)
          || SydySpecies.PINUS_UNCINATA.equals(species)) { 

        // couvPG is 2.019 * BAL clamped to 0..100 and then scaled to 0..1. The clamp keeps the
        // powers below bounded.
        double couvPG = 2.019*t.getBAL();
        if (couvPG < 0) couvPG = 0;
        if (couvPG > 100) couvPG = 100;
        couvPG = 0.01*couvPG;
        
        double hmr  = 1.0 - (0.5/(Math.pow(1+couvPG, 5.0))) ;

        double hmos = 1.0 -  (Math.exp (-50.0/(Math.pow(1+couvPG, 8)))) ; 

        // hmr rises with cover and hmos falls with it, so the multiplier peaks at intermediate
        // cover. With BAL = 0 it is 1.25 * 0.5 = 0.625. With BAL = 20, couvPG is 0.4038, hmr
        // 0.908, hmos 0.964 and the product 1.094, capped to 1. From BAL of about 49.5 up, it
        // drops to about 0.22.
        double hmult =  Math.min (1.0, 1.250 * hmr * hmos);
        dH = hmult * dHdom;
      } // + compét / ht
      
      else if (SydySpecies.ACER_OPALUS.equals(species) 
          || SydySpecies.SORBUS_ARIA.equals(species)
          || SydySpecies.QUERCUS_PUBESCENS.equals(species)
          || SydySpecies.CEDRUS_ATLANTICA.equals(species)
          || SydySpecies.OTHER_SPECIES.equals(species)) {
       
       // Same cover response as the pines, except that hmos uses the power 7. At couvPG = 1, hmos
       // is 1 - exp(-50/128), about 0.32 instead of 0.18, so the multiplier stays near 0.40.
       double couvPG = 2.019*t.getBAL();
       if (couvPG < 0) couvPG = 0;
       if (couvPG > 100) couvPG = 100;
       couvPG = 0.01*couvPG;
       
        double hmr  = 1 - (0.5/(Math.pow(1+couvPG, 5))) ;

        double hmos = 1 - (Math.exp(-50.0/(Math.pow(1+couvPG, 7)))) ; 

        double hmult =  Math.min (1.0, 1.250 * hmr * hmos);
        dH = hmult * dHdom;
      } // + compét / ht
      
      
      else if (SydySpecies.ABIES_ALBA.equals(species)) {
        // retarh comes from SydyDendromH.calcRetarh(hdomi, height). Each factor of the form 1/(1 +
        // c * z^p) equals 1 when z is 0 and falls as retarh, the tree's Sdlhds or the cell's Gha9
        // grows; the three factors multiply dHdom together.
        double retarh = SydyDendromH.calcRetarh(hdomi, t.getHeight());
        dH = dHdom * (1 / (1 + 34.0614 * Math.pow(retarh,8)))
        * (1/ ( 1 + 0.2855 * Math.pow(( (t.getSdlhds() + 1) / 100), 2.1797))
        * (1/ ( 1 + 0.1237 * Math.pow(((cell.getGha9() + 0.1) / 50), 0.5028) ) ));
      }
      else if (SydySpecies.PINUS_NIGRA.equals(species)) { // ACCR.HAUTEUR.DOM.DERIVE.PN.conif
        double retarh = SydyDendromH.calcRetarh(hdomi, t.getHeight());
        // The retarh penalty is scaled by (1 - h/Hmax)^14.8073 + 0.01, so it fades as the tree
        // nears the cell's Hmax and keeps 1% of its weight at Hmax.
        dH = dHdom * (1 / (1 + 6.6852 * Math.pow(retarh,2.4345) * (Math.pow((1- t.getHeight()/cell.getHmax()),14.8073) + 0.01)))   
        * ( 1 / ( 1 + 1.3899 * Math.pow(((t.getSdlhds() + 1) / 100), 2.3876))  
        * (1 / ( 1 + 5.0586 * Math.pow(((cell.getGha9() + 0.1) / 50), 10.4821) ) )) ;

      }
      else if (SydySpecies.FAGUS_SILVATICA.equals(species)) {// ACCR.HAUTEUR.DOM.DERIVE.HETRE
 
        double retarh = SydyDendromH.calcRetarh(hdomi, t.getHeight());
        // Same structure as the black pine model, with retarh squared, exponent 5.3204 on the
        // height-to-Hmax term, and its own coefficients on Sdlhds and Gha9.
        dH = dHdom * (1 / (1 + 6.9767 * Math.pow(retarh,2.0) * (Math.pow((1-t.getHeight()/cell.getHmax()),5.3204) +0.01))) 
        * (1 / (1 + 0.1505 * Math.pow(((t.getSdlhds() + 1) / 100), 1.6739))
        * (1 / (1 + 0.00881 * Math.pow(((cell.getGha9() + 0.1) / 50), 2.0) )));

        if(dH != -999.0)
          if( dH < 0 || dH/SimulationStep > 1) { // /////////////// TEST //////////////
            Log.println("i:" + t.getId()
                + "\t esp: " + species
                + "\t dH: " + dH
                + "\t hdomi: " + hdomi
                + "\t dHdom: " + dHdom
                + "\t retarh: " + retarh
                + "\t cell.getHmax(): " + cell.getHmax()
                + "\t sa1: " + t.getHeight()/cell.getHmax() 
                + "\t t.getSdlhds(): " + t.getSdlhds()
                + "\t cell.getGha9(): " + cell.getGha9()
                + "\t t.getHeight(): " + t.getHeight() );
          } ///////////////////////////// TEST /////////////////////////////////////
      } // ACCR.HAUTEUR.DOM.DERIVE.HETRE
    } // # 2

    // Optional random term for the large trees of the four conifers listed; beech, small trees and
    // other species are never perturbed here.
    if (Test5 && SUP_SEUIL_H
      && (SydySpecies.PINUS_NIGRA.equals(species) || SydySpecies.PINUS_SYLVESTRIS.equals(species) 
            || SydySpecies.PINUS_UNCINATA.equals(species) || SydySpecies.ABIES_ALBA.equals(species) )
        ) {
      
      // dHdom ramené à l'échelle de l'hdom9 du peuplement
      final double dHdom_corr = hdomi > 0 ? (dHdom / hdomi ) * cell.getHdom9() : dHdom; 
      
      // Relative height is capped at 1.15, as in the main branch.
      double xHrney =  t.getHeight() / hdom9cell ;
      xHrney = Math.min(1.15, xHrney);
      
      // résidu absolu de dH/dHdom en fonction de xHrney et de dHdom corrigé
      final double  residu_absolu_sur_dH_dHdom =  0.53335 + (xHrney * -0.15921) + (dHdom_corr * -0.11691);
      
      final Random random = new Random(); // génère un échantillon issu d'une loi de probalité normale d'espérance nulle
      // The spread falls with relative height and with the corrected increment. For xHrney = 1 and
      // dHdom_corr = 1 the standard deviation is 0.53335 - 0.15921 - 0.11691 = 0.25723. A fresh
      // unseeded Random is made on each call, so runs cannot be repeated.
      double dec_dH_dHdom = random.nextGaussian() * residu_absolu_sur_dH_dHdom;
      
      // A positive getVigdH_dHdom shifts this tree above the fitted curve on every call that
      // reaches here.
      dec_dH_dHdom += t.getVigdH_dHdom();

      // The deviation is a fraction of dHdom added to dH with no floor afterwards, so the value
      // returned from this path can be negative.
      dH += dec_dH_dHdom * dHdom; 
     
    } 

    return dH;
  } // calcHeightGrowth_421
  

  
//-------------------------------------------------------------------------------------------------
  
  /**
   * diameterGrowth 
   * @param SimulationStep
   * @param t
   * @param cell
   * @return accroissement en diamètre sur le pas de simulation
   */
  public static double calcDiameterGrowth_OLD(int SimulationStep, SydyTree t, SydyTLCell cell, boolean Test2, boolean Test3, boolean Test4, boolean Test5) {
    
    // Logs a marker on every call, before any other work.
    SydyUseful.Logpln(true, "_Sydy", "oLd: ");
    
    // A tree with age30 equal to 0 gets no diameter growth, whatever its size.
    if(t.getAge30() == 0) return 0;

    // 5 cm separates the large-tree models (dbh at or above it) from the small-tree models (dbh
    // strictly between 0 and 5).
    final double SEUIL_D = 5; // cm
    double newd = 0;
    double dD5_cm = 0;
    SydySpecies species = t.getSpecies();
    
    
    if (t.getDbh() >=  SEUIL_D) { // normal
      
      // An inconsistent tree is only logged; it still goes through the large-tree model.
      if (t.getHeight() < 1.3)
        Log.println("ERREUR: dbh > " + SEUIL_D  + " cm et ht < 1.30 !!!!!"
            + "   i:" + t.getId()
            + "\t esp: " + species
            + "\t getDbh(): " + t.getDbh()
            + "\t getHeight(): " + t.getHeight());

      int age30 = t.getAge30();
      // hdom1 is the site dominant height at the current age30; a negative value is raised to 0
      // before the increment is formed.
      double hdom1 = SydySite.calcHdom(age30, species, cell);
      if (hdom1 < 0) hdom1 = 0;
      
      // From here on age30 holds the age at the end of the step, so the caps further down test the
      // end age, not the current one.
      age30 += SimulationStep;
      
      double hdom2 = SydySite.calcHdom(age30, species, cell);
      double dHdom = hdom2 - hdom1;
      // A falling or negative site curve is replaced by a rise from 0.30 to 0.35, so dHdom = 0.05
      // and hdom1 = 0.30 serves as the divisor below.
      if (dHdom < 0 || hdom2 < 0 || hdom1 < 0) {
        dHdom = 0.05; 
        hdom1 = 0.30; 
        hdom2 = 0.35; 
      }
      
      final boolean IFN_OLD = false;
      
      if(IFN_OLD == true) {
        
        double oalo = 0.55;
        double pcTS8 = 0.6 ;
        double pCBA = -0.01;
        double p0 = 0.01;
        double p1 = -0.02;
        
        if (SydySpecies.FAGUS_SILVATICA.equals(species)) { // ACCR.DIAMETRE.1-A.HETRE.FEUILLU
          oalo =    0.3657645671;
          pcTS8 =   0.6830541077;
          pCBA =   -0.0042092800;
          p0 =      0.0120661046;
          p1 =     -0.0169096970;
        }
        
        else if (SydySpecies.ABIES_ALBA.equals(species)) { // ACCR.DIAMETRE.1-A.SAPIN.CONIF
          oalo =    0.6449360622;
          pcTS8 =   0.5264531459 ;
          pCBA =   -0.0084326690;
          p0 =      0.0152284019;
          p1 =     -0.0288991000;
        }
       
        else if (SydySpecies.PINUS_NIGRA.equals(species)) { // ACCR.DIAMETRE.1-A.PIN.NOIR.CONIF
          oalo =    0.5196850814;
          pcTS8 =   0.6720090849;
          pCBA =   -0.0100160760;
          p0 =      0.0094858997;
          p1 =     -0.0195398520;
        }
  
        else if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) { // ACCR.DIAMETRE.1-A.PIN.SYLV.SYL
          oalo =    0.7418377226;
          pcTS8 =   0.3451397367;
          pCBA =   -0.0071772400;
          p0 =      0.0074147157;
          p1 =     -0.0190116810;
        }
  
        else if (SydySpecies.PINUS_UNCINATA.equals(species)) { // ACCR.DIAMETRE.1-A.PIN.UNCINATA
          oalo =    0.7926951998;
          pcTS8 =   0.3573481135;
          pCBA =   -0.0094131380;
          p0 =      0.0081478341;
          p1 =     -0.0243405700;
        }
        
        int version = 2;
        if(version == 1) {
        
          double dDdomsou_m = p0 + (1 - Math.exp(p1 * dHdom));
          
          double dDsou_m = dDdomsou_m * (oalo + pCBA * cell.getGha9() + (pcTS8 * (SydyDendromD.calcDsouEc(species, t.getDbh()) / SydyDendromD.calcDsouEc(cell.getEspDom(), cell.getDdom()))));
  
          double dDsou_cm = 100 * dDsou_m;
          dD5_cm = SydyDendromD.calcDDsurEc(species, dDsou_cm);
        }
  
        if(version == 2) {

          double h2 = 0.1611988 ;
          double b_  = 0.9552609 ;
          double c_ = 0.2578928 ;
          double d_ = 6.350538 ;
          double gb = -0.05026686 ;
     
  
          double dH0 = 5 * hdom1 / age30;
          double xArney = t.getDbh() / hdom1;
          double ctxA = Math.pow(xArney, 0.5);
          double CBA = cell.getGha9();
  
          double dDsou_cm = Math.pow(Math.pow(dH0, h2)
              + c_ * Math.pow(ctxA, d_ ) / ( b_ + Math.pow(ctxA, d_) )
              + gb * Math.log(CBA), 4 );
          
          SydyUseful.Logpln(true, "_SydyNC", "Date: " + t.getScene().getDate()
          + "  dH0: " + dH0
          + "    hdom1: " + hdom1
          + "  age30: " + age30
          );
          
          SydyUseful.Logpln(true, "_SydyNC", "    t.getDbh()" + t.getDbh()
          + "  xArney: " + xArney
          + "    ctxA: " + ctxA
          + "  CBA: " + CBA
          + "  dDsou_cm: " + dDsou_cm
          );
          
          dD5_cm = SydyDendromD.calcDDsurEc(species, dDsou_cm);
        }
      
        if(dD5_cm < 0) dD5_cm = 0;
      
      } // version IFN
      
      else {
        //version PNN 
        
        double xArney = t.getDbh() / cell.getHdom9();
        // Relative diameter dbh/hdom9 is clamped to [0.08, 2.8]; for example, 20 cm over 18 m
        // gives 1.11.
        xArney = Math.max(Math.min(xArney, 2.8), 0.08);
        
        // Rescales the site increment to the cell's own dominant height: dHdom 1.2, hdom1 15 and
        // hdom9 18 give 1.44. The floor of 0.04 keeps the logarithm below finite.
        double dHdom_corr = dHdom / hdom1 * cell.getHdom9();
        dHdom_corr = Math.max(Math.min(dHdom_corr, 2.8), 0.04);
        
        double gha9 = cell.getGha9();
        // The lower limit of 1 keeps gha9 raised to the negative power g3 finite.
        gha9 = Math.max(Math.min(gha9, 85), 1);

        final double o = -45.9709;
        final double k = 64.0890;
        
        final double h1 = -0.0212;  
        final double a1 = 0.2318;  
        final double g1 = 0.4005;    
        final double g2 = 19.7184;    
        final double g3 = -1.2261;
        final double f = -0.0151;  
        
        // The site factor 1 + 0.0151 * (Hdom50 - 15) is capped at 1.025, so every site with Hdom50
        // above about 16.7 gets 1.025 and poorer sites get less.
        final double Hdom50 = SydySite.calcHdom(50, species, cell);
      
        // Five-year increment in mm. Example: dHdom_corr = 1 (log 0, so k stays 64.089), xArney =
        // 0.5 (1.1159), gha9 = 30 (0.7047), Hdom50 = 20 (1.025) gives 51.658 - 45.9709 = 5.69 mm.
        double dD5_mm_PNN = o + (k / (1 + h1 * Math.log(dHdom_corr))) * (1 + a1 * xArney) * (1 - g1 * Math.exp(-g2 * Math.pow(gha9, g3))) * Math.min(1.025, (1 - f * (Hdom50 - 15))) ;
        
        // Ceilings in mm: 20 on sites whose end-of-step dominant height is under 11.5, 25 for slow
        // relative height growth, 25 past age 50, and 20 above 55 of clamped basal area.
        if ( SydySite.calcHdom(age30, species, cell) < 11.5) dD5_mm_PNN = Math.min(dD5_mm_PNN, 20);
        if (dHdom_corr < 0.8) dD5_mm_PNN = Math.min(dD5_mm_PNN, 25);
        if (age30 > 50) dD5_mm_PNN = Math.min(dD5_mm_PNN, 25);
        if (gha9 > 55 ) dD5_mm_PNN = Math.min(dD5_mm_PNN, 20);
        
        // The strict > means a tree of exactly 5 cm takes this branch but gets no random term.
        if(Test4 && (t.getDbh() > SEUIL_D) ) {
          if( (SydySpecies.PINUS_NIGRA.equals(species)
              || SydySpecies.PINUS_SYLVESTRIS.equals(species)
              || SydySpecies.PINUS_UNCINATA.equals(species)
              || SydySpecies.PINUS_HALEPENSIS.equals(species)
              || SydySpecies.ABIES_ALBA.equals(species)) ) {
              
              // The standard deviation uses raw Gha9 but clamped xArney and dHdom_corr. With Gha9
              // 30 and both others 1 it is 3.929 - 1.876 + 1.202 + 0.799 = 4.05 mm.
              final double residu_absolu_sur_dD5_en_mm = 3.92926 + (cell.getGha9() * -0.06252) + (xArney * 1.20245) + (dHdom_corr * 0.79850);
              Random random = new Random();
              dD5_mm_PNN += random.nextGaussian() * residu_absolu_sur_dD5_en_mm;

              // getVigd5mm is the tree's own offset in mm, added after the draw.
              dD5_mm_PNN += t.getVigd5mm();

            }
        }
        
        // The clamp to [0, 65] mm also bounds the random term, so this value never goes negative;
        // multiplying by 0.1 turns mm into cm.
        dD5_mm_PNN = Math.max(Math.min(dD5_mm_PNN, 65), 0);

        double dD5_cm_PNN =  0.1 * dD5_mm_PNN;
      
        dD5_cm = dD5_cm_PNN;

        // NaN passes through Math.min and Math.max, so it reaches this point. The inputs are
        // logged, and the NaN is kept as the result.
        if (Double.isNaN(dD5_cm)) {
          SydyUseful.Logpln(true, "_Sydy", "i:" + t.getId()
          + "\t getDbh(): " + t.getDbh()
          + "\t getHeight(): " + t.getHeight()
          + "\t hdom1: " + hdom1
          + "\t hdom2: " + hdom2
          + "\t dHdom: " + dHdom
          + "\t cell.getHdom9 (): " + cell.getHdom9()
          + "\t dHdom_corr: " + dHdom_corr);

          SydyUseful.Logpln(true, "_Sydy", "gcell.getGha9(): " + cell.getGha9()
          + "\t cell.getGha9(): " + cell.getGha9()
          + "\t xArney: " + xArney);

          SydyUseful.Logpln(true, "_Sydy", "dD5_cm: "
              + dD5_cm);
        }

        // variant
        if (SydySpecies.PINUS_SYLVESTRIS.equals(species) ) {
          double gha = cell.getGha9();
          gha = Math.max(Math.min(gha, 60), 2);
          gha = gha / 60;
  
          // Scots pine keeps the PNN value and adds a correction. Basal area is scaled to [2,
          // 60]/60, under-bark diameter over hdom9 to [0, 3]/3, and dhdom to [0, 3]/3, so every
          // input lies in 0..1.
          double x = SydyDendromD.calcDsouEc(species, t.getDbh()) / cell.getHdom9();
          x = Math.max(Math.min(x, 3), 0);
          x = x / 3;
  
          double dhdom = dHdom_corr;
          dhdom = Math.max(Math.min(dhdom, 3), 0);
          dhdom = dhdom / 3;
  
          double Intercept    =   -0.0036020046  ;
          double CBA=              0.0561522332  ;
          double CBA_CBA    =   -0.1661159990  ;
          double CBA_CBA_CBA    =    0.1838943871  ;
          double CBA_CBA_CBA_CBA    =   -0.0726752876  ;
          double cdH0    =      0.0034495801  ;
          double cdH0_cdH0  = -0.0099616562;
          double CBA_cdH0 =    0.0071438872;
          double CBA_cxA =   0.0037949869;
          double cdH0_cxA =   -0.0145085914;
  
          // Quartic in basal area, quadratic in dhdom, plus three cross terms. Example with all
          // three inputs at 0.5: -0.000268, inside the clamp.
          double ddy_ddn  =
          Intercept
          + CBA  * gha
          + CBA_CBA  * gha * gha
          + CBA_CBA_CBA * gha * gha * gha
          + CBA_CBA_CBA_CBA * gha * gha * gha * gha
          + cdH0 * dhdom 
          + cdH0_cdH0 * dhdom * dhdom
          + CBA_cdH0 * gha * dhdom 
          + CBA_cxA * gha * x
          + cdH0_cxA * dhdom * x
          ;
          
          ddy_ddn = Math.max(ddy_ddn,-0.0199161);
          ddy_ddn = Math.min(ddy_ddn,0.0025297);
  
          // The correction goes through calcDDsurEc and times 100, and is added after the 65 mm
          // clamp, so that clamp does not bound the sum.
          dD5_cm = 100.0 * (SydyDendromD.calcDDsurEc(species, ddy_ddn)) + dD5_cm_PNN;
        } // Pin sylvestre
        
        ////////////
        else if (SydySpecies.PINUS_UNCINATA.equals(species) ) { // variante pin-uncinata
          double gha = cell.getGha9();
          gha = Math.max(Math.min(gha, 60), 2);
          gha = gha / 60;
  
          // Mountain pine uses the same scaled inputs and polynomial form as Scots pine, with its
          // own coefficients and a narrower clamp.
          double x = SydyDendromD.calcDsouEc(species, t.getDbh()) / cell.getHdom9();
          x = Math.max(Math.min(x, 3), 0);
          x = x / 3;
  
          double dhdom = dHdom_corr;
          dhdom = Math.max(Math.min(dhdom, 3), 0);
          dhdom = dhdom / 3;
  

          boolean siliceux = false;
          
          double Intercept;
          double CBA;   
          double CBA_CBA  ;   
          double CBA_CBA_CBA   ;   
          double CBA_CBA_CBA_CBA ;   
          double cdH0   ;   
          double cdH0_cdH0 ;
          double CBA_cdH0 ;   
          double CBA_cxA  ;   
          double cdH0_cxA  ;
          
          if (siliceux) {
            Intercept    =     -0.0015020169    ; 
            CBA =                  0.0272681102    ;
            CBA_CBA     =    -0.0900747618    ;
            CBA_CBA_CBA    =    0.1032952271     ;
            CBA_CBA_CBA_CBA   =     -0.0416272821     ;
            cdH0      =     0.0046692146   ;
            cdH0_cdH0   =  -0.0093933276 ;
            CBA_cdH0  =    0.0042805086 ; 
            CBA_cxA  =    0.0035715223 ; 
            cdH0_cxA  =    -0.0055163117 ;
          }
          else {
            Intercept    =     -0.0030120169    ;
            CBA =                  0.0272681102    ;
            CBA_CBA     =    -0.0900747618    ;
            CBA_CBA_CBA    =    0.1032952271     ;
            CBA_CBA_CBA_CBA   =     -0.0416272821     ;
            cdH0      =     0.0046692146   ;
            cdH0_cdH0   =  -0.0093933276 ;
            CBA_cdH0  =    0.0042805086 ; 
            CBA_cxA  =    0.0035715223 ; 
            cdH0_cxA  =    -0.0055163117 ;
          }
          
          double ddr_ddn  =
          Intercept
          + CBA  * gha
          + CBA_CBA  * gha * gha
          + CBA_CBA_CBA * gha * gha * gha
          + CBA_CBA_CBA_CBA * gha * gha * gha * gha
          + cdH0 * dhdom 
          + cdH0_cdH0 * dhdom * dhdom
          + CBA_cdH0 * gha * dhdom 
          + CBA_cxA * gha * x
          + cdH0_cxA * dhdom * x
          ;
          
          ddr_ddn = Math.max(ddr_ddn,-0.0097099);
          ddr_ddn = Math.min(ddr_ddn,0.0011926);
  
          // As for Scots pine, the converted correction is added on top of the PNN value.
          dD5_cm = 100.0 * SydyDendromD.calcDDsurEc(species, ddr_ddn) + dD5_cm_PNN;
        } // Pin-Uncinata
        ////////////
        else if (SydySpecies.ABIES_ALBA.equals(species) ) {
          // h0/(1+h1*log(h/age))*age^b/(1+g1*exp(-g2*gha9))*(1-exp(-a1*sou))
          double _h0  = 0.1219;	
          double _h1  = -4.0884;	
          double _b   = -0.1510;	
          double _g1  = -0.7859;	
          double _g2  = 0.0141;	
          double _a1  = 3.5479;	
  
          double gha = cell.getGha9();
          double x = SydyDendromD.calcDsouEc(species, t.getDbh()) / cell.getHdom9();
          
          // For fir, this formula replaces the PNN value. It uses the height-to-age ratio, the
          // real age (not age30), unclamped Gha9 and under-bark relative diameter. Unlike beech,
          // there is no floor at zero here.
          double dD5_m_sou =  _h0 * (1/(1+_h1*Math.log(t.getHeight()/t.getAge()))) * Math.pow(t.getAge(), _b) * 
           (1/ (1 + _g1 *Math.exp(-_g2*gha))) * (1-Math.exp(-_a1*x));
          
          dD5_cm =  100.0 * (SydyDendromD.calcDDsurEc(species, dD5_m_sou));
          
        } // Abies Alba
//----------------------------------------------------------   
        else if (SydySpecies.FAGUS_SILVATICA.equals(species) ) { // -------------------------------------- HETRE
          // a*(1-exp(-b*h/age))^c*age^bb/(1+exp(-g2*gha9))*(1-exp(-a1*sou))
          double __a  = 1.3297;	
          double __b  = 0.0958;	
          double __c   = 0.8610;	
          double __bb  = 0.0560;	
          double __g2 = -0.0199;	 
          double __a1  = 0.8367;	
  
          double gha = cell.getGha9();
          double x = SydyDendromD.calcDsouEc(species, t.getDbh()) / cell.getHdom9();
  
          // The basal area factor is 1/(1 + exp(0.0199 * gha)), which is 0.5 at zero basal area
          // and falls with density (0.355 at 30). The diameter factor rises toward 1 as relative
          // diameter grows.
          double dD5_m_sou = __a * Math.pow((1 - Math.exp(-__b*t.getHeight()/t.getAge())),__c) * Math.pow(t.getAge(), __bb) * 1/(1 + Math.exp(-__g2*gha)) * (1 - Math.exp(-__a1*x));  
          
          dD5_cm = 100 * (SydyDendromD.calcDDsurEc(species, dD5_m_sou)) ;
          
          if(dD5_cm < 0) dD5_cm = 0;
        } // HETRE

      }
      
      // dD5_cm is a five-year increment, scaled linearly to the step: 0.57 cm over a step of 10
      // adds 1.14 cm.
      newd = t.getDbh() + (dD5_cm / 5 * SimulationStep);
     
    } // #1
    
    else if (t.getDbh() < SEUIL_D && t.getDbh() > 0) { // NF30-2006
      // Small trees take site heights at the current age and at the end of the step, with the same
      // fallback as the large-tree branch.
      int age30PlusStep = t.getAge30() + SimulationStep;

      double hdomi = SydySite.calcHdom(t.getAge30(), species, cell); // ****** site
      if (hdomi < 0) hdomi = 0;
      double hdomf = SydySite.calcHdom(age30PlusStep, t.getSpecies(), cell);
      double dD = 0;
      
      double dHdom = hdomf - hdomi;
      if (dHdom < 0 || hdomf < 0 || hdomi < 0) {
        dHdom = 0.05; 
        hdomi = 0.30; 
        hdomf = 0.35; 
      }
      if (SydySpecies.ABIES_ALBA.equals(species)) { // ACCR.DIAMETRE.SAPIN.CONIF.1530
        // d_normal_si_dom is 100 times hdomi divided by the species value of
        // SydyDendrom.H_D_min_Dinf5cm. drdmax compares the tree with it: hdomi 10 and a value of
        // 80 give 12.5, so a 3 cm tree has 0.24.
        double d_normal_si_dom = 100 * hdomi / SydyDendrom.H_D_min_Dinf5cm(species);
        double drdmax = t.getDbh() / d_normal_si_dom;

        // exp(-exp(c - k * drdmax)) rises with drdmax toward the leading constant and is damped by
        // Sdlhds, Sdlp and Gha9. dD is in mm per unit of step, hence step * 0.1 * dD in the
        // diameter update.
        dD = 12.9856 * Math.exp(-Math.exp(0.1 - 1.2377 * drdmax))
            * 1 / (1 + 0.7152 * Math.pow(((t.getSdlhds() + 1) / 100),2.0839))
            * 1 / (1 - 0.0714 * ((t.getSdlp() + 1) / 100))
            * 1 / (1 + 1.383  * Math.pow(((cell.getGha9() + 0.01) / 60),2));
        if (dD < 0) dD = 0;
        newd = t.getDbh() + SimulationStep * 0.1 * dD; // mm
      }
      else if (SydySpecies.PINUS_NIGRA.equals(species)) { // ACCR.DIAMETRE.PINNOIR.CONIF.1513
        double d_normal_si_dom = 100 * hdomi / SydyDendrom.H_D_min_Dinf5cm(species);
        double drdmax = t.getDbh() / d_normal_si_dom;
       
        // Black pine adds exp(-(0.1862 - h/Hmax)^2), which is largest when the tree stands at
        // 0.1862 of the cell's Hmax.
        dD = 8.5727 * Math.exp(-Math.exp(-0.0566 - 14.2793 * drdmax))
        * Math.exp(-Math.pow((0.1862 - t.getHeight()/cell.getHmax()),2))
        * 1/(1 + 1.4737  * Math.pow(((t.getSdlhds() + 1) / 100),1.6547))
        * 1/(1 + 0.3975  * ((t.getSdlp() + 1) / 100))
        * 1/(1 + 13.5908 * Math.pow(((cell.getGha9() + 0.01) / 60),8));
            
        if (dD < 0) dD = 0;
        newd = t.getDbh() + SimulationStep * 0.1 * dD; // mm
      }
       else if (SydySpecies.FAGUS_SILVATICA.equals(species)) { // ACCR.DIAMETRE.HETRE.FEUILLU.1549
        double d_normal_si_dom = 100 * hdomi / SydyDendrom.H_D_min_Dinf5cm(species);
        double drdmax = t.getDbh() / d_normal_si_dom;
       
        // Beech has the same three damping factors and no height term.
        dD = 6.3363 * Math.exp(-Math.exp(0.2533 - 5.0117 * drdmax))
          * 1/(1 + 0.5119 * Math.pow(((t.getSdlhds() + 1) / 100),1.5878))
          * 1/(1 + 0.0478 * ((t.getSdlp() + 1) / 100))
          * 1/(1 + 0.4625 * Math.pow(((cell.getGha9() + 0.01) / 60),2))
          ;
            
        if (dD < 0) dD = 0;
        newd = t.getDbh() + SimulationStep * 0.1 * dD; // mm
      }
       else {
        // Other species follow the change in the reference diameter between hdomi and hdomf. hdomf
        // already covers the whole step, so the step count is not multiplied in.
        double di = 100 * hdomi / SydyDendrom.H_D_min_Dinf5cm(species); 
        double df = 100 * hdomf / SydyDendrom.H_D_min_Dinf5cm(species); 
        // Example: Hmean 10 and Ndbhha 1600 give shbg = 10746/400 = 26.9, so the fraction applied
        // is 1 - exp(-0.269) = 0.236.
        double shbg = 10746 / (cell.getHmean() * Math.sqrt(cell.getNdbhha()));
        
        dD = (df - di) * (1 - Math.exp(-0.01 * shbg));
        if (dD < 0) dD = 0;
        newd = t.getDbh() + dD;
      }
    } // NF30-2006
 
    else {
      // With dbh zero or negative, the returned increment is -dbh, which is 0 for a zero diameter.
      newd = 0;
    }

    // Returns the increment, not the new diameter, so callers add it to dbh themselves.
    return (newd - t.getDbh());
  } // calcDiameterGrowth_OLD ()
  
  
   //-------------------------------------------------------------------------------------------------
   //-------------------- S U P P - U S E F U L    *    F U N C T I O N S ------------------------------------
   //-------------------------------------------------------------------------------------------------

    /** Courbe standard H = f(D) du peuplement
     * h = 1.3 + ((1.04421086 - 0.0016172 * GHA) * (1 / d - 1 / ddom) + (hdom - 1.3)^(-0.3333333))^(-3)
     */
    static public  double Hauteur_de_diametre(double d, SydyStand s){
      // At d = Ddom the first term vanishes and h = 1.3 + (Hdom - 1.3) = Hdom. Smaller d enlarges
      // the base and lowers h. The slope coefficient falls by 0.0016172 per unit of stand Gha. It
      // needs Hdom above 1.3 and d not 0.
      double h = 1.3 + Math.pow(
        (1.04421086 -0.0016172 * s.getGha()) * (1 / d - 1 / s.getDdom() ) 
        + Math.pow(s.getHdom() - 1.3, -0.3333333 )
        , -3)     ;
    return h; 
  }

  /**
   * 
   * @param s : espèce
   * @param Dsou : le Diamètre sous écorce
   * @return  Dsur : le Diamètre sur écorce
   */
  public static double calcDsurEc(SydySpecies s, double Dsou) {
    double Dsur;
    // Linear conversion per species. Beech with Dsou 20 gives 0.2313 + 20.6450 = 20.876. Larch
    // shares the black pine line; unlisted species use 0.45 + 1.06 * Dsou.
    if (SydySpecies.FAGUS_SILVATICA.equals(s)) Dsur = 0.2312920  + 1.032247902* Dsou;
    else if (SydySpecies.PINUS_UNCINATA.equals(s)) Dsur = 0.7761646  + 1.070019367* Dsou;
    else if (SydySpecies.PINUS_NIGRA.equals(s)) Dsur =   0.8140463  + 1.133522098* Dsou;
    else if (SydySpecies.LARIX_DECIDUA.equals(s)) Dsur = 0.8140463  + 1.133522098* Dsou;
    else if (SydySpecies.PINUS_SYLVESTRIS.equals(s)) Dsur =   0.6904329  + 1.133160317* Dsou;
    else if (SydySpecies.ABIES_ALBA.equals(s)) Dsur = 0.4287058  + 1.066603213* Dsou;
    else if (SydySpecies.ACER_OPALUS.equals(s)) Dsur = 0.4937196  + 1.047044771* Dsou;
    else if (SydySpecies.SORBUS_ARIA.equals(s)) Dsur = 0.4356095  + 1.057121132* Dsou;
    else if (SydySpecies.QUERCUS_PUBESCENS.equals(s)) Dsur = 1.1197110  + 1.076697382* Dsou;
    else if (SydySpecies.CEDRUS_ATLANTICA.equals(s)) Dsur = 0.6272243  + 1.078653338* Dsou;
    else if (SydySpecies.PICEA_ABIES.equals(s)) Dsur = 0.5957419  + 1.069234375* Dsou;
    else Dsur =    0.45  + 1.06 * Dsou;
    return Dsur;
  } // calcDsurEc(SydySpecies s, double Dsou)
  
//-------------------------------------------------------------------------------------------------
  public static double H_D_min (SydySpecies s, double dbhcm) {
    // A zero or negative diameter returns the fixed ratio 30.
    if (dbhcm <= 0) return 30.0;

    // From 7.5 cm, the ratio (a * dbhm + b) / dbhm equals a + b/dbhm with the diameter in metres,
    // so it falls toward a as trees grow. Beech at 20 cm gives 18.208 + 0.896/0.2 = 22.69.
    if (dbhcm >= 7.5 ) {
      double dbhm = 0.01 * dbhcm;
      double a, b, htmin;

      if (SydySpecies.FAGUS_SILVATICA.equals(s)) {
        a = 18.20841427; b = 0.8960539888;//   DHPT.MIN.HETRE
        htmin = a * dbhm + b;
        return (htmin / dbhm);
      }
      else if (SydySpecies.PINUS_UNCINATA.equals(s)) {
        a = 14.111260144; b = 1.0496852941;//   DHPT.MIN.PIN.UNCINATA
        htmin = a * dbhm + b;
        return (htmin / dbhm);
      } 
      else if (SydySpecies.PINUS_NIGRA.equals(s)) {        //   DHPT.MIN.PIN.NO-SYL
        a = 22.287481047; b = 0.2989737797;
        htmin = a * dbhm + b;
        return (htmin / dbhm);
      } 
      else if (SydySpecies.PINUS_SYLVESTRIS.equals(s)) {        //   DHPT.MIN.PIN.NO-SYL
        a = 10.534242954; b = 0.8350547197;
        htmin = a * dbhm + b;
        return (htmin / dbhm);
      }

      else if (SydySpecies.ABIES_ALBA.equals(s)) { // sapin
        a = 24.145728525; 
        b = 0.3208295951;//   DHPT.MIN.SAPIN
        htmin = a * dbhm + b;
        return (htmin / dbhm);
      }
      // Species without their own coefficients get 30 from 7.5 cm upward.
      return 30.0;
    }
    // Below 7.5 cm, the species-only value of SydyDendromH.H_D_min_Dinf5cm is used, whatever the
    // diameter.
    return SydyDendromH.H_D_min_Dinf5cm(s);
  }
  
  
  
  //-------------------------------------------------------------------------------------------------
  
   public static double calcHFromD(SydySpecies s, double dcm) {
    // Circumference in mm from a diameter in cm: 20 cm gives 628.3.
    double cmm = 10 * dcm * Math.PI;
    double htcm;

    // Each curve returns centimetres. Spruce reuses the fir curve, and unlisted species reuse
    // Scots pine. Example, Scots pine at 20 cm: 628.3^1.2047 is about 2350, so (156882 + 1807.2 *
    // 2350)/(1542.6 + 2350) gives about 1131 cm, or 11.31 m.
    if (SydySpecies.SORBUS_ARIA.equals(s))
      htcm = 130.00 + 1185.90 * (1 - Math.exp(-0.00324 * cmm)); // SO
    else if (SydySpecies.FAGUS_SILVATICA.equals(s))
      htcm = 130.00 + 2828.70 * Math.exp(-Math.pow((1 / (0.00208 * cmm)), 0.4923)); // HE
    else if (SydySpecies.PINUS_NIGRA.equals(s))
      htcm = (107580 + 1899.50 * Math.pow(+cmm, 1.0693)) / (717.2 + Math.pow(+cmm, 1.0693)); //PO
    else if (SydySpecies.ACER_OPALUS.equals(s))
      htcm = 130.0000 +  5281.6000 * Math.exp(-Math.pow((1 / (0.000562 * cmm)), 0.3694)); //ER
    else if (SydySpecies.PINUS_UNCINATA.equals(s))
      htcm = (130.0000 + 2639.1000 * Math.exp(-Math.pow((1 / (0.001740 * cmm)), 0.6020))); //PW
    else if (SydySpecies.ABIES_ALBA.equals(s))
      htcm = (4938945 + 2120.6000 * Math.pow(cmm, 1.62520)) / (32926.3 + Math.pow(cmm, 1.62520)); //SA
    else if (SydySpecies.PICEA_ABIES.equals(s))
      htcm = (4938945 + 2120.6000 * Math.pow(cmm, 1.62520)) / (32926.3 + Math.pow(cmm, 1.62520)); //SA
    else if (SydySpecies.QUERCUS_PUBESCENS.equals(s))
      htcm = (5730148.19 + 1350.6000 * Math.pow(cmm, 2.01330)) / (49957.70 + Math.pow(cmm, 2.01330)); //CH
    else if (SydySpecies.PINUS_SYLVESTRIS.equals(s))
      htcm = (156882.42 + 1807.2000 * Math.pow(cmm, 1.20470)) / (1542.60 + Math.pow(cmm, 1.20470)); //PS
    else
      htcm = (156882.42 + 1807.2000 * Math.pow(cmm, 1.20470)) / (1542.60 + Math.pow(cmm, 1.20470)); //PS 
    
    return 0.01 * htcm; // en mètres
  }

//-------------------------------------------------------------------------------------------------
    public static double calcHeightFromDiameter(SydyTree t, double d) {
      double hcm;
      final SydyTLCell cell = t.getCell();
      SydySpecies s = t.getSpecies();
      double b1, b0;
      // SHBf2 depends on hdom9 and the fourth root of Ndbhha9; a lower or sparser cell raises it
      // and so raises b.
      double SHBf2 = 10746 / (cell.getHdom9() * Math.pow(cell.getNdbhha9(), 0.25));
      
      if (SydySpecies.FAGUS_SILVATICA.equals(s)) {// HETRE
        b1 = 0.000535;
        b0 = 0.0300000;
      } 
      else if (SydySpecies.ABIES_ALBA.equals(s)) {        // ************** A REVOIR sapin
        b1 = 0.000257;
        b0 = 0.013; // *********** valeurs A revoir
      }

      else if (SydySpecies.PINUS_NIGRA.equals(s)) {        // ***********A REVOIR
        b1 = 0.000131; // A REVOIR
        b0 = 0.065900; // A REVOIR
      } 

      else if (SydySpecies.PINUS_SYLVESTRIS.equals(s)) {        //  PINUS_SYLVESTRIS
        b1 = 0.000342;
        b0 = 0.027600;
      } 
      else if (SydySpecies.PINUS_UNCINATA.equals(s)) {        //  PINUS_UNCINATA = Pw
        b1 = 0.000089;
        b0 = 0.050500;
      } 
      else { // PINUS_SYLVESTRIS
        b1 = 0.000342;
        b0 = 0.0276;
      }
      // Example for beech with SHBf2 = 30: b = 0.03 + 0.000535 * 30 = 0.046.
      double b = b0 +  b1 * SHBf2;
      // Normalised exponential: d = 0 gives 0 and d = Ddom9 gives Hdom9. A larger b bends the
      // curve, so trees thinner than Ddom9 come out relatively taller. d must share the unit of
      // Ddom9.
      hcm = (cell.getHdom9()) *  (1 - Math.exp(-b * d)) / (1 - Math.exp(-b * cell.getDdom9()));
      return hcm; // même unité que getHdom9()
    }
    
//---------------------------------------------------------------------------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public  static double IR5max(SydySpecies s) {
      // Species not listed keep 0.050, the same value given to fir and OTHER_SPECIES.
      double IR5max = 0.050;

      if ( SydySpecies.FAGUS_SILVATICA.equals(s) )      { IR5max = 0.035;}
      if ( SydySpecies.PINUS_UNCINATA.equals(s)) { IR5max = 0.030;}
      if ( SydySpecies.PINUS_NIGRA.equals(s)) { IR5max = 0.046;} 
      if ( SydySpecies.PINUS_SYLVESTRIS.equals(s)) { IR5max = 0.043;} 
      if ( SydySpecies.ABIES_ALBA.equals(s) ) { IR5max = 0.050;} 
      if ( SydySpecies.OTHER_SPECIES.equals(s)) { IR5max = 0.050;}

      return IR5max;
    }
//======================================================================================================================================================================
} // class SydyDendromAnx
