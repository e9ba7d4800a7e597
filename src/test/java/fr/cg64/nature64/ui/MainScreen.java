package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.UpdateService;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.utils.TrackingUtils;

/** The main screen with the replacement's data, and what a user does on it */
final class MainScreen {

	/**
	 * A fresh install (no media saved yet) on a device with an accelerometer, synced, the tracker
	 * as the splash leaves it, then the main screen (the map)
	 */
	static MainActivity open() {
		Host.boot();
		Context app = RuntimeEnvironment.getApplication();
		delete(app.getExternalFilesDir(null));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Host.runService(new Intent(app, UpdateService.class));
		TrackingUtils.initTracker(app);
		return Host.launch(MainActivity.class, null);
	}

	/** open(), the Google form invitation declined */
	static MainActivity openQuietly() {
		MainActivity main = open();
		press(AlertDialog.BUTTON_NEGATIVE);
		return main;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		Host.settle();
	}

	static void click(View view) {
		view.performClick();
		Host.settle();
	}

	/** The activity the app asked for last, without opening it */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A frame drawn, as the system draws the window */
	static void frame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger down and up at (x, y) of the view, then a frame */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		frame((Activity) view.getContext());
	}

	/** The ENS list's row showing this name */
	static View row(Activity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.ens_item_name);
			if (text != null && text.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The state the row's action button shows (ENSCursorAdapter.ENS_...) */
	static int state(Activity main, String name) {
		return ((android.widget.ImageView) row(main, name).findViewById(R.id.ens_item_action)).getDrawable().getLevel();
	}

	/** From the ENS list: the row's action, then "Télécharger" */
	static void download(Activity main, String name) {
		click(row(main, name).findViewById(R.id.ens_item_action));
		assertEquals(name, shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static ArrayList<View> withText(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	private MainScreen() {
	}
}
