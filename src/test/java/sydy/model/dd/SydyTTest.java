/*
 * Checks that SydyT's validity check throws once past its limit and that cleanDataDir clears the
 * static dataIsDirty flag.
 */
package sydy.model.dd;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SydyTTest {

	// job 16: the limit date (31 December 2019) is past
	@Test
	void validityCheckThrowsPastItsDate() {
		Exception e = assertThrows(Exception.class, SydyT::checkSydyValidity);
		assertEquals("SEVERE PROBLEM with Sydy - Contact your Manufacturer", e.getMessage());
	}

	@Test
	void cleaningResetsTheDirtyFlag() {
		SydyT.dataIsDirty = true;
		SydyT.cleanDataDir();
		assertFalse(SydyT.dataIsDirty);
	}
}
