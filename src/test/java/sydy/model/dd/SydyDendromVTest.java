/*
 * Checks SydyDendromV's stem volumes, where calcVol dispatches each species to one equation. Each
 * per-equation function gets 0.3 when calcVol gets 30, so calcVol divides its first number by 100
 * before the call; the two trailing flags pick special routes. The validity checks show each
 * equation returns 0 outside its domain.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;
import static sydy.model.SydySpecies.*;

import org.junit.jupiter.api.Test;

import sydy.sydygym.SydyGymnos;

class SydyDendromVTest {

	// job 8
	@Test
	void stemVolumeOfAScotsPine() {
		// About 0.60 for a Scots pine at 30 and 20.
		assertEquals(0.60, SydyDendromV.calcVol(PINUS_SYLVESTRIS, 30, 20, 18, false, false), 0.01);
	}

	@Test
	void eachSpeciesTakesItsEquation() {
		// Black pine and OTHER_SPECIES share calcVolN; holm oak gets 0.
		assertEquals(SydyDendromV.calcVolR(0.3, 20), SydyDendromV.calcVol(PINUS_UNCINATA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolN(0.3, 20), SydyDendromV.calcVol(PINUS_NIGRA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolN(0.3, 20), SydyDendromV.calcVol(OTHER_SPECIES, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolA_THPCD(0.3, 20), SydyDendromV.calcVol(ABIES_ALBA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolH_THPCD(0.3, 20), SydyDendromV.calcVol(FAGUS_SILVATICA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolH(0.3, 20), SydyDendromV.calcVol(SORBUS_ARIA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolD(0.3, 20), SydyDendromV.calcVol(CEDRUS_ATLANTICA, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolE(0.3, 20), SydyDendromV.calcVol(PICEA_ABIES, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolL(0.3, 20), SydyDendromV.calcVol(PINUS_HALEPENSIS, 30, 20, 18, false, false));
		assertEquals(SydyDendromV.calcVolM(0.3, 20), SydyDendromV.calcVol(PINUS_PINASTER, 30, 20, 18, false, false));
		assertEquals(0.0, SydyDendromV.calcVol(QUERCUS_ILEX, 30, 20, 18, false, false));
	}

	@Test
	void volumeFlags() {
		// Douglas fir gets 0 unless the second flag is on, and then gets the gymnosperm tariff of
		// 30 and 18.
		assertEquals(0.0, SydyDendromV.calcVol(PSEUDOTSUGA_MENZIESII, 30, 20, 18, false, false));
		assertEquals(SydyGymnos.tariff(30, 18), SydyDendromV.calcVol(PSEUDOTSUGA_MENZIESII, 30, 20, 18, false, true));
		double beech = SydyDendromV.calcVol(FAGUS_SILVATICA, 30, 20, 18, false, false);
		// The first flag sends beech to a different, positive volume.
		double fagBeech = SydyDendromV.calcVol(FAGUS_SILVATICA, 30, 20, 18, true, false);
		assertTrue(fagBeech > 0 && fagBeech != beech);
		assertTrue(SydyDendromV.calcVol(QUERCUS_PETRAEA, 30, 20, 18, false, false) > 0);
	}

	@Test
	void validityDomainsOfTheEquations() {
		// calcVolN returns 0 below 25 cm of circumference or 1.3 m of height.
		assertEquals(0.0, SydyDendromV.calcVolN(0.05, 10), "circumference under 25 cm");
		assertEquals(0.0, SydyDendromV.calcVolN(0.3, 1.2), "height under 1.3 m");
		assertEquals(0.60, SydyDendromV.calcVolY2(0.3, 20), 0.01);
		assertEquals(0.0, SydyDendromV.calcVolY2(0.06, 20));
		assertEquals(0.0, SydyDendromV.calcVolY2(0.3, 1.3));
		assertEquals(0.0, SydyDendromV.calcVolH_THPCD(0.3, 1.3));
		assertEquals(0.0, SydyDendromV.calcVolA_THPCD(0.3, 1.3));
		// A first value of 0 would make the top cone infinite, so 0 is returned.
		assertEquals(0.0, SydyDendromV.calcVolA_THPCD(0, 20), "an infinite top cone");
		assertEquals(0.0, SydyDendromV.calcVolH(0.3, 0));
		// calcVolM at 0 and 0 returns 0.0101716 rather than 0.
		assertEquals(0.0101716, SydyDendromV.calcVolM(0, 0));
		// y is built from 30 and 20 while calcVolY_ gets 0.3, and the result is y − 0.1 × (1 − y)
		// × y.
		double y = 0.001 * Math.pow(30, 1.8652) * Math.pow(20, 0.8841) * 0.0783;
		assertEquals(y - 0.1 * (1 - y) * y, SydyDendromV.calcVolY_(0.3, 20), 1e-12);
	}
}
