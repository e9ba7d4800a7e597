/*
 * Sends accelerometer events to the main screen to check shakes. A shake on the map does nothing.
 * On the list it opens a downloaded site's ENS screen marked as shaken, which shows the discovery
 * dialog. With nothing downloaded, it shows a dialog saying there is none. shake stamps each event
 * two seconds further ahead than the last.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;

@RunWith(HostRunner.class)
public class ShakeTest {

	@Test
	public void aShakeOnTheListOpensADownloadedENSWithTheDiscoveryDialog() {
		MainActivity main = MainScreen.openQuietly();
		shake(main);
		assertFalse(dialog().isShowing()); // the map does not answer shakes
		assertNull(MainScreen.started());
		// The footer's right button switches to the list; downloading site 1 then gives the shake
		// a site to open.
		click(main.findViewById(R.id.footer_right_button));
		MainScreen.download(main, "Barthes de l'Adour");
		shake(main);

		Intent opened = MainScreen.started();
		assertEquals(ENSActivity.class.getName(), opened.getComponent().getClassName());
		// The started intent carries site 1's id and, under "ens_shaked", its name; launching it
		// shows the discovery dialog.
		assertEquals(1, opened.getIntExtra("ens_id", -1));
		assertEquals("Barthes de l'Adour", opened.getStringExtra("ens_shaked"));
		Activity ens = Host.launch(ENSActivity.class, opened);
		assertTrue(Host.texts(ens).contains("[dialog]\nDécouverte\nPartez à la découverte de \"Barthes de l'Adour\""));
	}

	@Test
	public void aShakeWithNoDownloadedENSSaysThereIsNone() {
		MainActivity main = MainScreen.openQuietly();
		click(main.findViewById(R.id.footer_right_button));
		shake(main);
		assertEquals("Aucun espace naturel", shadowOf(dialog()).getTitle());
		// After the dialog is dismissed, a second shake shows it again and still starts no screen.
		press(AlertDialog.BUTTON_POSITIVE);
		shake(main);
		assertTrue(dialog().isShowing());
		assertNull(MainScreen.started());
	}

	/**
	 * Counts shakes across the whole class, so each timestamp lies further ahead than the one
	 * before, even from one test to the next.
	 */
	private static long sShakes;

	private static void shake(Activity activity) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The values give a force of sqrt(28² + 6² + 9²) ≈ 30 m/s², about three times gravity. The
		// nth shake is stamped n × 2 s after now, so successive shakes lie at least two seconds
		// apart.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 28, 6, 9 })
				.setTimestamp(SystemClock.elapsedRealtimeNanos() + ++sShakes * 2000000000L).build());
		Host.settle();
	}
}
