/*
 * Checks getENSState: it gives 2 when the second argument is 0; with 1, it gives 0 for a date
 * string and 1 for an empty or null one.
 */
package fr.cg64.nature64.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ENSUtilsTest {

	@Test
	public void anENSIsToComeThenAvailableOnceDownloadedElseUnavailable() {
		assertEquals(2, ENSUtils.getENSState(1, 0, "2024-05-01 10:00:00"));
		assertEquals(0, ENSUtils.getENSState(1, 1, "2024-05-01 10:00:00"));
		assertEquals(1, ENSUtils.getENSState(1, 1, ""));
		assertEquals(1, ENSUtils.getENSState(1, 1, null));
	}
}
