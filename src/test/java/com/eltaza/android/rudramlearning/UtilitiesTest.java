/*
 * Checks Utilities' timer text and its percent conversions in both directions against worked
 * values.
 */
package com.eltaza.android.rudramlearning;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time and progress conversions behind the player's labels and bars. */
public class UtilitiesTest {

	Utilities utils = new Utilities();

	@Test
	public void timerShowsHoursOnlyWhenThereAreAny() {
		assertEquals("1:05", utils.milliSecondsToTimer(65_000));
		assertEquals("1:2:05", utils.milliSecondsToTimer(3_725_000));
	}

	@Test
	public void progressIsWholeSecondsInPercentAndZeroForAZeroTotal() {
		// 45 500 ms counts as 45 whole seconds, and 45 of 180 s is 25 percent.
		assertEquals(25, utils.getProgressPercentage(45_500, 180_000));
		assertEquals(0, utils.getProgressPercentage(0, 500));
	}

	@Test
	public void progressTurnsBackIntoWholeSeconds() {
		// 25 percent of 180 s (the 500 ms dropped) is 45 s, given back as 45 000 ms.
		assertEquals(45_000, utils.progressToTimer(25, 180_500));
	}
}
