/*
 * Checks the augmented reality page of a site. With an accelerometer present, turning the phone
 * flat on its side starts ARActivity, which shows the nearby POIs with their distance. Tapping one
 * opens a popup, and the popup opens the POI detail. With no accelerometer, a dialog says AR is
 * not available and OK returns to the site page. tilt feeds gravity values to the sensor
 * listeners; native graphics mode makes text widths and bitmaps real, so they can be compared.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import com.magnitude.ARKitapi.ARView;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ARActivity;
import fr.cg64.nature64.ui.activities.ARPopupActivity;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.POIDetailActivity;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARTest {

	/**
	 * SensorManager whose shadow both registers the accelerometer and sends it events.
	 */
	private final SensorManager mSensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void turningThePhoneShowsTheNearPOIsWithTheirDistanceThenAPOIsPopupAndDetail() {
		// The sensor must be added before the site page opens so the page finds it; the second
		// test leaves it out on purpose.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(mSensors).addSensor(accelerometer);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.4912); // 100 m north of the flooded meadows
		// The last known GPS fix is used to work out the distance to each POI.
		here.setLongitude(-1.2822);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		// Selects the AR page through the site's wheel; until the phone is turned it only shows
		// the instruction checked below.
		Screens.wheel(ens, "AR");
		assertTrue(Host.texts(ens).contains("Tenez votre téléphone à l'horizontale pour lancer la réalité augmentée."));

		// the accelerometer as a device feels it: upright, nothing; turned on its side, AR
		tilt(accelerometer, 0, 9.81f);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// Gravity along x means the phone lies on its side, which starts ARActivity.
		tilt(accelerometer, 9.81f, 0);
		ARActivity ar = (ARActivity) Host.follow();
		// Host.texts joins the visible texts, each preceded by a newline.
		assertEquals("\nPrairies inondables\n100 m\nRetour\nNature 64", Host.texts(ar));
		ARView places = ar.getAr();
		// One marker per POI; the first is the meadows, 100 m away.
		assertEquals(5, places.getChildCount());
		for (int i = 1; i < 5; i++) {
			assertEquals(View.GONE, places.getChildAt(i).getVisibility()); // farther than 250 m
		}

		// Tapping the nearest marker opens its popup.
		places.getChildAt(0).performClick();
		ARPopupActivity popup = (ARPopupActivity) Host.follow();
		assertEquals("\nPrairies inondables\nÉcosystèmes\nDistance :\n0 km", Host.texts(popup));
		TextView title = (TextView) popup.findViewById(R.id.ar_popup_title);
		// The title's width must be at least the width of its text, so the name is not cut off.
		assertTrue(title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
		ImageView picture = (ImageView) popup.findViewById(R.id.ar_popup_picture);
		// The popup's picture must match the thumbnail that the site download saved, pixel for
		// pixel.
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(
				BitmapFactory.decodeFile(Screens.saved("/thumbnails/android_poi_detail/files/images/poi103.jpg"))));
		// The info button leads to the full POI detail.
		popup.findViewById(R.id.ar_popup_info_bt).performClick();
		Activity detail = Host.follow();
		assertEquals(POIDetailActivity.class, detail.getClass());
		assertTrue(Host.texts(detail).startsWith("\nBarthes de l'Adour\nPrairies inondables\n"));

		// Retour must close the AR activity.
		Screens.withText(ar.getWindow().getDecorView(), "Retour").performClick();
		assertTrue(ar.isFinishing());
	}

	@Test
	public void withoutAnAccelerometerARSaysItIsNotAvailableAndGoesBack() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		Screens.wheel(ens, "AR");
		// With no accelerometer registered, the AR page shows this dialog instead of the
		// instruction.
		assertTrue(Host.texts(ens).endsWith("[dialog]\nLa réalité augmentée n'est pas disponible sur ce téléphone.\nOK"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// After OK the site page shows its other content again.
		assertTrue(Host.texts(ens).contains("Présentation"));
	}

	/** Gravity along the phone's x and y axes */
	private void tilt(Sensor accelerometer, float x, float y) {
		// z is kept at 0; the x and y values decide whether the phone counts as upright or on its
		// side.
		shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, 0 }).build());
		Host.settle();
	}
}
