package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ralrilix.framework.view.PzMultiSlidingPanel;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.UpdateService;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.views.SelectionWheel;
import fr.cg64.nature64.ui.views.SelectionWheelButton;
import fr.cg64.nature64.utils.TrackingUtils;

/** The way to the ENS screens: the sync, the offline download of an ENS as its list row starts it, then its screen */
final class Screens {

	static ENSActivity openENS(int ensID, String ensName) {
		Application app = RuntimeEnvironment.getApplication();
		TrackingUtils.initTracker(app); // as the splash does
		Host.runService(new Intent(app, UpdateService.class));
		download(ensID, ensName);
		return Host.launch(ENSActivity.class, ens(ensID));
	}

	/** What the main screen starts to show an ENS */
	static Intent ens(int ensID) {
		return new Intent(RuntimeEnvironment.getApplication(), ENSActivity.class).putExtra("ens_id", ensID);
	}

	static void download(int ensID, String ensName) {
		Host.runService(new Intent(RuntimeEnvironment.getApplication(), ENSDownloaderService.class)
				.putExtra("extra_ens_id", ensID).putExtra("extra_ens_distance", "1200_" + ensName));
	}

	/** The file the download saved for this path of the web service */
	static String saved(String path) {
		return Nature64Application.MEDIA_FOLDER
				+ (System.getProperty("nature64.ws.domain") + path).replace('/', '_').replace(':', '_');
	}

	/** Opens the ENS's wheel, turns it until the item shows, and taps the item */
	static void wheel(ENSActivity ens, String itemID) {
		if (!((PzMultiSlidingPanel) ens.findViewById(R.id.footer_sliding_panel)).isOpen()) {
			ens.findViewById(R.id.footer_center_button).performClick();
			Host.settle();
		}
		SelectionWheel wheel = (SelectionWheel) ens.findViewById(R.id.selectionWheel);
		for (int turn = 0; turn < 12; turn++) {
			for (int i = 0; i < wheel.getChildCount(); i++) {
				SelectionWheelButton button = (SelectionWheelButton) wheel.getChildAt(i);
				if (itemID.equals(button.getItem().id) && (Boolean) ReflectionHelpers.getField(button, "enable")) {
					button.performClick();
					Host.settle();
					return;
				}
			}
			// a finger drawn 130 px to the left on the wheel turns it by one item
			long down = SystemClock.uptimeMillis();
			float y = wheel.getHeight() / 2f;
			wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, y, 0));
			for (int i = 1; i <= 13; i++) {
				wheel.onTouchEvent(MotionEvent.obtain(down, down + i * 10, i < 13 ? MotionEvent.ACTION_MOVE
						: MotionEvent.ACTION_UP, 200 - i * 10, y, 0));
			}
			Host.settle();
		}
		throw new AssertionError("no " + itemID + " on the wheel");
	}

	/** The POI's detail, opened from the list of its type */
	static Activity poi(ENSActivity ens, String type, String name) {
		wheel(ens, type);
		View row = row(ens, name);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.indexOfChild(row), 0);
		return Host.follow();
	}

	/** Taps the header's actions button, then this action */
	static void quickAction(Activity screen, String title) {
		screen.findViewById(R.id.header_right_button).performClick();
		Host.settle();
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(actions.getContentView(), title).performClick();
		Host.settle();
	}

	/** The row of the list on the screen showing this text */
	static View row(Activity screen, String text) {
		View row = withText(screen.getWindow().getDecorView(), text);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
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
