/*
 * Drives the tutorial screen under Robolectric with native graphics. It launches TutorialActivity
 * as the splash would, turns the pager one page per right-arrow key, and at each page checks the
 * drawable shown and which indicator dot is opaque. It then closes that screen and a second one
 * launched with no intent, expecting only the first to start MainActivity while both finish.
 */
package fr.cg64.nature64.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.TrackingUtils;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

	/**
	 * Expected drawable of each page, in order; its length also sets how many key presses the walk
	 * makes.
	 */
	private static final int[] PAGES = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3,
			R.drawable.tutorial4, R.drawable.tutorial5, R.drawable.tutorial6, R.drawable.tutorial7, R.drawable.tutorial8 };

	@Before
	public void boot() {
		Host.boot();
		TrackingUtils.initTracker(RuntimeEnvironment.getApplication()); // as the splash does
	}

	@Test
	public void thePagesTurnWithTheirDotsAndClosingGoesOnFromTheSplashOnly() {
		Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
				.putExtra(TutorialActivity.EXTRA_IS_TRANSITIONNAL, true);
		// The extra set to true is what makes closing go on to MainActivity below.
		TutorialActivity tutorial = Host.launch(TutorialActivity.class, fromSplash);
		ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
		for (int page = 0; page < PAGES.length; page++) {
			assertEquals(PAGES[page], shadowOf(((ImageView) shown(pager).findViewById(R.id.pager_image)).getDrawable())
					.getCreatedFromResId());
			assertEquals(page, activeDot(tutorial.findViewById(R.id.page_indicator)));
			// After the eighth page the key has nowhere to go, so the item is expected to stay at
			// 7 once the loop ends.
			pager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			Host.settle();
		}
		assertEquals(PAGES.length - 1, pager.getCurrentItem());

		tutorial.findViewById(R.id.header_right_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		// A null intent carries no extra, as when the tutorial is opened from the menu.
		TutorialActivity fromMenu = Host.launch(TutorialActivity.class, null);
		fromMenu.findViewById(R.id.header_right_button).performClick();
		assertNull(shadowOf(fromMenu).getNextStartedActivity());
		assertTrue(fromMenu.isFinishing());
	}

	/** The page at the current item's place (the scroll itself is not drawn here) */
	private static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page's left edge is its index times the pager width, e.g. page 2 in a 480-pixel
			// pager sits at 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("page " + pager.getCurrentItem() + " not laid out");
	}

	/** Which dot of the row is drawn opaque */
	private static int activeDot(View dots) {
		Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(bitmap));
		int dot = -1;
		boolean inDot = false;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			// The unsigned shift leaves the pixel's top ARGB byte, its alpha, in 0..255.
			int alpha = bitmap.getPixel(x, bitmap.getHeight() / 2) >>> 24;
			// Each new run of non-transparent pixels on the middle row is one more dot: with
			// alphas 0,90,90,0,255 the counter goes -1, 0, then 1, and 1 is returned.
			if (alpha > 0 && !inDot) {
				dot++;
			}
			inDot = alpha > 0;
			if (alpha == 0xFF) {
				return dot;
			}
		}
		return -1;
	}
}
