/*
 * Checks that each click on CheckableImageButton flips its checked state, as shown in its drawable
 * state, before the click listener runs.
 */
package fr.cg64.nature64.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableImageButtonTest {

	@Test
	public void aClickTogglesTheCheckBeforeTheListenerSeesIt() {
		CheckableImageButton button = new CheckableImageButton(RuntimeEnvironment.getApplication(), null);
		List<Boolean> seen = new ArrayList<Boolean>();
		// Records the checked state as the listener finds it on each click.
		button.setOnClickListener(v -> seen.add(((CheckableImageButton) v).isChecked()));

		button.performClick();
		assertTrue(contains(button.getDrawableState(), android.R.attr.state_checked));
		button.performClick();
		assertFalse(contains(button.getDrawableState(), android.R.attr.state_checked));
		// true then false: the first click checks before the listener reads, and the second
		// unchecks.
		assertArrayEquals(new Boolean[] { true, false }, seen.toArray());
	}

	private static boolean contains(int[] states, int state) {
		for (int s : states) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
}
