/*
 * Computes crown-base height and crown diameter from species, diameter, height and age, then turns
 * these values into java.awt shapes for drawing one tree. calcHcb and calcCrownD choose a formula
 * by species, and calcCrownD uses calcCrownDPinNoir3e for Pinus nigra. crownSh1 draws the upper
 * crown outline, crownSh2 draws the arc that closes its base, and troncCourbe draws the stem up to
 * the crown base. The shape methods take height, crown base and crown diameter as arguments, so
 * those values must be computed first. All methods are static and share no state.
 */
package sydy.model.dd;

import capsis.commongui.util.Tools;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.util.Random;

import sydy.model.SydySpecies;
import sydy.model.SydyTree;
import sydy.sydyfag.SydyFgAllometryCalculator;
import sydy.sydygym.SydyGymnos;

public class SydyDendromC {
    /**
     * Trees 1.3 m tall or shorter get half their height. When both flags are false, the formula
     * depends on the species. With isUsingFAGACEES set, only Quercus petraea and Fagus silvatica
     * get a value from the oak function, and every other species stays at 0. With isUsingGYMNOS
     * set, the result depends on height alone. Every result is capped at 0.9 * ht.
     */
    public static double calcHcb(int age30, SydySpecies species, double d, double ht, boolean isUsingFAGACEES, boolean isUsingGYMNOS) {
        if (ht <= 1.3) {
            return 0.5 * ht;
        }

        double hcb = 0;
        if (isUsingFAGACEES == false && isUsingGYMNOS == false) {

            if (SydySpecies.PINUS_NIGRA.equals(species) || SydySpecies.PINUS_SYLVESTRIS.equals(species) || SydySpecies.PINUS_UNCINATA.equals(species)) {
                hcb = calcHcbPinNoir(age30, d, ht);

            } else if (SydySpecies.PINUS_HALEPENSIS.equals(species) || SydySpecies.ABIES_ALBA.equals(species)) {
                // d in cm is scaled to metres, giving a unitless ratio, e.g. d=30, ht=15 gives
                // 0.02.
                double d_h_sansUnite = 0.01 * d / ht;

                double daget = SydyDendrom.AgeTotfromAge30(age30, species);
                double dh1 = 2.1523;
                double dh2 = 1896.20;
                // With daget=100 and the ratio 0.02: (2.1523 + 18.962) * 0.02 = 0.4223,
                // exp(-0.4223) = 0.656, so hcb is about 9.83 for ht=15.
                hcb = ht * Math.exp(-(dh1 + dh2 / daget) * d_h_sansUnite);

            } else if (SydySpecies.FAGUS_SILVATICA.equals(species) || SydySpecies.SORBUS_ARIA.equals(species) || SydySpecies.ACER_OPALUS.equals(species)
                    || SydySpecies.QUERCUS_PUBESCENS.equals(species)) {
                double B1 = 0.546175378; //  hbh / ht //
                double B2 = 0.0487293447;

                // Height above 1.3 m in cm divided by d, e.g. ht=15, d=30 gives 45.67.
                double h_d_30 = (100.0 * ht - 130.0) / d;
                if (h_d_30 < 0) {
                    h_d_30 = 0;
                }
                // The ratio rises toward B1 but stays below it. For 45.67: 0.546 * (1 -
                // exp(-2.225)) = 0.487, so hcb is 7.31 for ht=15.
                double hbh_ht = B1 * (1 - Math.exp(-B2 * h_d_30));
                hcb = ht * hbh_ht; // hbh is hcb here

            } else {
                // Species without a branch of their own use the black-pine formula.
                hcb = calcHcbPinNoir(age30, d, ht);

            }
        } else {

            if (isUsingFAGACEES) {
                if (SydySpecies.QUERCUS_PETRAEA.equals(species)) {
                    hcb = SydyFgAllometryCalculator.calcHbhForOak(ht, d);
                } else if (SydySpecies.FAGUS_SILVATICA.equals(species)) {
                    hcb = SydyFgAllometryCalculator.calcHbhForOak(ht, d);
                }
            } else if (isUsingGYMNOS) {
                hcb = SydyGymnos.calcHbhGYM(ht);
            }

        }
        // Keeps the crown at least 10% of total height long.
        if (hcb > 0.9 * ht) {
            hcb = 0.9 * ht;
        }
        return (hcb);
    }

    /**
     * Trees with age30 of 0 get 1% of dbh. Otherwise h_d_ is height above 1.3 m divided by dbh in
     * metres, e.g. ht=15, dcm=30 gives 45.67.
     */
    public static double calcCrownD(SydyTree t) {
        if (t.getAge30() == 0) {
            return 0.01 * t.getDbh();
        }

        SydySpecies species = t.getSpecies();
        double dcm = t.getDbh();
        double ht = t.getHeight();
        double hcb = t.getHcb_(t);
        double crownd = 0;

        double h_d_ = (ht - 1.3) / (0.01 * dcm);
        if (!SydySpecies.FAGUS_SILVATICA.equals(species)) {
            if (SydySpecies.PINUS_HALEPENSIS.equals(species)) {
                // a, b, c et p sont les coefficients pour P. halepensis
                double a = -0.6682;
                double b = 1.7336;
                double c = 15820.9;
                double p = -0.3504;
                double c130 = Math.PI * dcm;

                // This gives the log of crown radius over height. c130 is the circumference at
                // breast height computed from dbh in cm.
                double logemax_ht = a - b * Math.exp(-c * Math.pow(h_d_, -2.5)) + p * c130 / 100;

                // Crown radius is ht * exp(logemax_ht), and doubling it gives the diameter.
                crownd = 2 * ht * Math.exp(logemax_ht);
            } else if (SydySpecies.PINUS_NIGRA.equals(species)) {
                crownd = calcCrownDPinNoir3e(t);

            } else {
                // For h_d_=45.67 and ht=15: 0.3439 - 0.3335 * exp(-1.04) = 0.226, so emax is 3.39
                // and crownd is 6.78.
                double emax = ht * (0.3439 - 0.3335 * Math.exp(-2169.1 * Math.pow(h_d_, -2)));
                if (SydySpecies.PINUS_UNCINATA.equals(species)) {
                    emax = emax * 0.75;
                }
                crownd = 2 * emax;
            }
        } else {
            // Beech slenderness is lowered by 50 but floored at 50. For example, 45.67 becomes 50
            // and 120 becomes 70.
            h_d_ = Math.max(50, h_d_ - 50);
            double emax = ht * (0.3439 - 0.3335 * Math.exp(-2169.1 * Math.pow(h_d_, -2)));
            crownd = 2 * emax;
        }
        // Lower bound of 0.6 times the crown length, e.g. ht=15, hcb=9 gives 3.6.
        if (crownd < (ht - hcb) * 0.6) {
            crownd = (ht - hcb) * 0.6;
        }

        return crownd;
    }

    /**
     * Same form as calcCrownDPinNoir3e with other coefficients. cr is the crown ratio. Because dd
     * is negative, a shorter crown lowers the log radius through (1 - cr) / cr. Diameters are
     * floored at 0.1.
     */
    public static double calcCrownDPinNoir5e(SydyTree t) {

        double dcm = t.getDbh();
        double ht = t.getHeight();
        double hcb = t.getHcb_(t);
        double crownd = 0;

        double h_d_ = (ht - 1.3) / (0.01 * dcm);
        double a = -0.7498;
        double b = 1.5096;
        double c = 1820.1;
        double p = -0.2082;
        double dd = -0.1146;

        double cr = (ht - hcb) / ht;

        double c130 = Math.PI * t.getDbh();
        double logemax_ht = a - b * Math.exp(-c * Math.pow(h_d_, -2)) + p * c130 / 100 + dd * (1 - cr) / cr;

        double emax = ht * Math.exp(logemax_ht);
        crownd = 2 * emax;
        if (crownd < 0.1) {
            crownd = 0.1;
        }

        return crownd;
    }

    /**
     * This is the Pinus nigra formula that calcCrownD uses. Its exponent on slenderness is -2
     * where the P. halepensis formula uses -2.5, and the result has the same 0.1 floor.
     */
    public static double calcCrownDPinNoir3e(SydyTree t) {
        double dcm = t.getDbh();
        double ht = t.getHeight();
        double hcb = t.getHcb_(t);
        double crownd = 0;

        double h_d_ = (ht - 1.3) / (0.01 * dcm);
        double a = -0.6367;
        double b = 1.4354;
        double c = 1599.3;
        double p = -0.2321;
        double dd = -0.1227;

        double cr = (ht - hcb) / ht;

        double c130 = Math.PI * t.getDbh();
        double logemax_ht = a - b * Math.exp(-c * Math.pow(h_d_, -2)) + p * c130 / 100 + dd * (1 - cr) / cr;

        double emax = ht * Math.exp(logemax_ht);
        crownd = 2 * emax;
        if (crownd < 0.1) {
            crownd = 0.1;
        }

        return crownd;
    }

    /**
     * Shapes use y growing upward from m_Y, so the apex has the largest y. Species without a
     * branch return null.
     */
    public static Shape crownSh1(SydyTree t, double m_X, double m_Y, double m_Ht, double m_Hcb, double m_CrownD) {

        SydySpecies species = t.getSpecies();
        double m_CrownD_2 = 0.5 * m_CrownD;

        double xCrown[] = new double[5];
        double yCrown[] = new double[5];

        Shape sh1 = null;

        if (SydySpecies.PINUS_NIGRA.equals(species) || SydySpecies.PINUS_SYLVESTRIS.equals(species) || SydySpecies.PINUS_UNCINATA.equals(species)
                || SydySpecies.CEDRUS_ATLANTICA.equals(species) || SydySpecies.PICEA_ABIES.equals(species) || SydySpecies.PSEUDOTSUGA_MENZIESII.equals(species)
                || SydySpecies.LARIX_DECIDUA.equals(species) || SydySpecies.ABIES_ALBA.equals(species)) {

            // The crown's side edge meets the base arc drawn by crownSh2 at this height.
            double crwn_025;
            double crwn_050;
            if (SydySpecies.ABIES_ALBA.equals(species)) {
                crwn_025 = m_Hcb + 0.10 * (m_Ht - m_Hcb);
                crwn_050 = m_Hcb + 0.20 * (m_Ht - m_Hcb);
            } else {
                crwn_025 = m_Hcb + 0.25 * (m_Ht - m_Hcb);
                crwn_050 = m_Hcb + 0.50 * (m_Ht - m_Hcb);
            }
            // The shoulders sit at 55% of crown length and at 3/4 of the radius.
            double crwn_0x = m_Hcb + 0.55 * (m_Ht - m_Hcb);

            xCrown[0] = m_X - m_CrownD_2;
            yCrown[0] = m_Y + crwn_025;
            xCrown[1] = m_X - 0.75 * m_CrownD_2;
            yCrown[1] = m_Y + crwn_0x;
            xCrown[2] = m_X;
            yCrown[2] = m_Y + m_Ht;
            xCrown[3] = m_X + 0.75 * m_CrownD_2;
            yCrown[3] = m_Y + crwn_0x;
            xCrown[4] = m_X + m_CrownD_2;
            yCrown[4] = m_Y + crwn_025;

            sh1 = Tools.getPolygon2D(xCrown, yCrown, 5, false);

        } else if (SydySpecies.PINUS_HALEPENSIS.equals(species) || SydySpecies.PINUS_PINASTER.equals(species)) {
            // Base rate is the age clamped to 10..70 percent, and the median lies halfway to 100.
            // For example, age 40 gives the base at 40% and the shoulders at 70% of crown length.
            double taux_base = Math.max(10, Math.min(70, t.getAge()));
            double taux_median = 0.5 * (100.0 + taux_base);
            double base_sh1 = m_Hcb + (taux_base / 100.0) * (m_Ht - m_Hcb);
            double median_sh1 = m_Hcb + (taux_median / 100.0) * (m_Ht - m_Hcb);

            xCrown[0] = m_X - m_CrownD_2;
            yCrown[0] = m_Y + base_sh1;
            xCrown[1] = m_X - 0.75 * m_CrownD_2;
            yCrown[1] = m_Y + median_sh1;
            xCrown[2] = m_X;
            yCrown[2] = m_Y + m_Ht;
            xCrown[3] = m_X + 0.75 * m_CrownD_2;
            yCrown[3] = m_Y + median_sh1;
            xCrown[4] = m_X + m_CrownD_2;
            yCrown[4] = m_Y + base_sh1;

            sh1 = Tools.getPolygon2D(xCrown, yCrown, 5, false);
        } else if (SydySpecies.FAGUS_SILVATICA.equals(species)) {
            // The box spans hcb - 0.5L to hcb + L, where L is crown length. With Arc2D angles, the
            // -180 sweep keeps the larger-y half, from hcb + 0.25L up to ht.
            sh1 = new Arc2D.Double(m_X - m_CrownD_2, m_Y + m_Hcb - (m_Ht - m_Hcb) * 0.5, m_CrownD, (m_Ht - m_Hcb) * 1.5, 0, -180, Arc2D.OPEN);

        }

        if (SydySpecies.PINUS_NIGRA.equals(species)) {

        }

        // For these broadleaves, a full ellipse from hcb to ht replaces any shape set above.
        if (SydySpecies.SORBUS_ARIA.equals(species) || SydySpecies.QUERCUS_PUBESCENS.equals(species) || SydySpecies.QUERCUS_ILEX.equals(species)
                || SydySpecies.QUERCUS_PETRAEA.equals(species) || SydySpecies.ACER_OPALUS.equals(species) || SydySpecies.OTHER_SPECIES.equals(species)) {
            sh1 = new Arc2D.Double(m_X - m_CrownD_2, // x
                    m_Y + m_Hcb, // y
                    m_CrownD, // width
                    m_Ht - m_Hcb, // height
                    0, // arcStart
                    360, // arcLength
                    Arc2D.CHORD);

        }

        return (sh1);
    }

    /**
     * Each arc keeps the smaller-y half of its box, ending at the height where crownSh1's outline
     * starts. For conifers that is 0.25L (0.10L for Abies alba). For the two Mediterranean pines
     * it is the age-based base, and for beech it is 0.25L. Species without a branch, including the
     * listed broadleaves, return null.
     */
    public static Shape crownSh2(SydyTree t, double m_X, double m_Y, double m_Ht, double m_Hcb, double m_CrownD) {

        SydySpecies species = t.getSpecies();
        double m_CrownD_2 = 0.5 * m_CrownD;
        Shape sh2 = null;

        if (SydySpecies.PINUS_NIGRA.equals(species) || SydySpecies.PINUS_SYLVESTRIS.equals(species) || SydySpecies.PINUS_UNCINATA.equals(species)
                || SydySpecies.CEDRUS_ATLANTICA.equals(species) || SydySpecies.PICEA_ABIES.equals(species) || SydySpecies.PSEUDOTSUGA_MENZIESII.equals(species)
                || SydySpecies.LARIX_DECIDUA.equals(species) || SydySpecies.ABIES_ALBA.equals(species)) {

            double crwn_050;
            if (SydySpecies.ABIES_ALBA.equals(species)) {
                crwn_050 = m_Hcb + 0.20 * (m_Ht - m_Hcb);
            } else {
                crwn_050 = m_Hcb + 0.50 * (m_Ht - m_Hcb);
            }

            sh2 = new Arc2D.Double(m_X - m_CrownD_2, m_Y + m_Hcb, m_CrownD, crwn_050 - m_Hcb, 0, 180, Arc2D.OPEN);

        } else if (SydySpecies.PINUS_HALEPENSIS.equals(species) || SydySpecies.PINUS_PINASTER.equals(species)) {
            double taux_base = Math.max(10, Math.min(70, t.getAge()));
            double base_sh1 = m_Hcb + (taux_base / 100) * (m_Ht - m_Hcb);

            // The box height is doubled so that the half-arc reaches exactly base_sh1, matching
            // crownSh1.
            sh2 = new Arc2D.Double(m_X - m_CrownD_2, m_Y + m_Hcb, m_CrownD, 2 * (base_sh1 - m_Hcb), 0, 180, Arc2D.OPEN);
        } else if (SydySpecies.FAGUS_SILVATICA.equals(species)) {
            double crwn_050 = m_Hcb + 0.5 * (m_Ht - m_Hcb);

            sh2 = new Arc2D.Double(m_X - m_CrownD_2, m_Y + m_Hcb, m_CrownD, crwn_050 - m_Hcb, 0, 180, Arc2D.OPEN);
        }

        if (SydySpecies.PINUS_NIGRA.equals(species)) {

        }

        if (SydySpecies.SORBUS_ARIA.equals(species) || SydySpecies.QUERCUS_PUBESCENS.equals(species) || SydySpecies.ACER_OPALUS.equals(species)
                || SydySpecies.OTHER_SPECIES.equals(species)) {
            sh2 = null;
        }

        return (sh2);
    }

    /**
     * For the two Mediterranean pines, the stem is a cubic curve from the ground to Hcb. Its
     * control points sit at 7/12 and 8/12 of Hcb and are pushed to opposite sides. Every other
     * species gets a nearly vertical line.
     */
    public static Shape troncCourbe(SydyTree t, double m_X, double m_Y, double Hcb, double Ht, String caller) {

        SydySpecies species = t.getSpecies();
        Shape troncourb = null;

        if (SydySpecies.PINUS_HALEPENSIS.equals(species) || SydySpecies.PINUS_PINASTER.equals(species)) {
            double treeH_D = 100.0 * t.getHeight() / t.getDbh();
            // Crown diameter here comes from the tree's stored radius, not from a parameter.
            double m_CrownD = t.getCrownRadius() * 2;
            // seeded by the tree id so that each tree keeps the same curvature
            Random random = new Random((long) (999999.0 * t.getId()));
            double fu2 = -1 + 2 * random.nextDouble();

            double effet_H_D;
            if (SydySpecies.PINUS_HALEPENSIS.equals(species)) {
                // Slenderness only adds curvature above 50 (P. halepensis) or 30. For example,
                // H/D=75 gives 0.75 * 0.25^2 = 0.047, which the 0.1 floor below lifts.
                effet_H_D = 0.75 * Math.pow(Math.max(0.0, treeH_D - 50.0) / 100.0, 2);
            } else {
                effet_H_D = 0.5 * Math.pow(Math.max(0.0, treeH_D - 30.0) / 100.0, 4);
            } // un elancement fort augmente la courbure du tronc

            double yconti = m_Y + 7.0 * Hcb / 12.0;
            double ycontf = m_Y + 8.0 * Hcb / 12.0;

            double Hcb_Ht = Hcb / Ht;
            double factor = 1;
            // Lollypop callers get 2.5 times the sideways offset.
            if ("SydyLollypop".equals(caller)) {
                factor = 2.5;
            }
            // The offset scales with a per-tree random sign and size fu2 in [-1, 1), Hcb/Ht, crown
            // diameter and slenderness.
            double xconti = m_X - 0.10 * fu2 * Hcb_Ht * m_CrownD * factor * 10.0 * Math.max(0.1, effet_H_D);
            double xcontf = m_X + 0.05 * fu2 * Hcb_Ht * m_CrownD * factor * 10.0 * Math.max(0.1, effet_H_D);

            troncourb = new CubicCurve2D.Double(m_X, m_Y, xconti, yconti, xcontf, ycontf, m_X, m_Y + Hcb);

        } else {

            troncourb = new Line2D.Double(m_X, m_Y, m_X + 0.0001, m_Y + Hcb);

        }

        return (troncourb);
    }

    /**
     * The d/ht ratio is clamped to [0.77, 3.33], and the result is ht * exp(-(hou1 + hou2/age30) *
     * d/ht). For example, age30=50, d=30, ht=15 gives 0.3007 * 2 = 0.601, so hcb is 8.22. An age30
     * of 0 makes the exponent infinite, and hcb becomes 0.
     */
    public static double calcHcbPinNoir(int age30, double d, double ht) {
        double hou1 = 0.0729;
        double hou2 = 11.39;
        double hou3 = 0.779;
        double dage30 = age30;

        double d_h = d / ht;
        double terme = (hou3 * (d_h - 0.77) / Math.pow(3.33 - hou3 * d_h, 4));

        // elancement borne entre 0.77 et 3.33
        if (d_h <= 0.77) {
            d_h = 0.77;
            terme = 0.0;
        }
        if (d_h >= 3.33) {
            d_h = 3.33;
            terme = 3.991409;
        }

        double valeur = (hou1 + hou2 / dage30) * d_h;
        double hcb = ht * Math.exp(-valeur);

        return (hcb);
    }
}
