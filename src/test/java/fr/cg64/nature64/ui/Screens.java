package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.UpdateService;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.utils.TrackingUtils;

/** The way to the ENS screens: the sync, the offline download of an ENS as its list row starts it, then its screen */
final class Screens {

	static ENSActivity openENS(int ensID, String ensName) {
		Application app = RuntimeEnvironment.getApplication();
		TrackingUtils.initTracker(app); // as the splash does
		Host.runService(new Intent(app, UpdateService.class));
		Host.runService(new Intent(app, ENSDownloaderService.class).putExtra("extra_ens_id", ensID)
				.putExtra("extra_ens_distance", "1200_" + ensName));
		return Host.launch(ENSActivity.class, new Intent(app, ENSActivity.class).putExtra("ens_id", ensID));
	}

	/** Taps the item of the ENS's wheel */
	static void wheel(ENSActivity ens, String itemID) {
		ViewGroup wheel = (ViewGroup) ens.findViewById(R.id.selectionWheel);
		for (int i = 0; i < wheel.getChildCount(); i++) {
			View button = wheel.getChildAt(i);
			if (button instanceof SelectionWheelButton && itemID.equals(((SelectionWheelButton) button).getItem().id)) {
				button.performClick();
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no " + itemID + " on the wheel");
	}

	/** A maps intent asking the way to this place */
	static void assertRoute(Intent route, double latitude, double longitude) {
		assertEquals("maps.google.com", route.getData().getHost());
		String[] to = route.getData().getQueryParameter("daddr").split(",");
		assertEquals(latitude, Double.parseDouble(to[0]), 1e-4);
		assertEquals(longitude, Double.parseDouble(to[1]), 1e-4);
	}

	/** A finger drawn across the view, to the left (towards the next page) or to the right */
	static void swipe(View view, boolean toLeft) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float step = (toLeft ? -0.1f : 0.1f) * view.getWidth();
		float x = view.getWidth() / 2f - 4 * step;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, i < 8 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, x + i * step, y, 0));
		}
		Host.settle();
	}

	/** The shown view carrying this text */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Screens() {
	}
}
