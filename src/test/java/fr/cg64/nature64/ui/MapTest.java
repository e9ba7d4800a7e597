/*
 * Exercises the main map: ENS pins placed by position and coloured by state, callouts that offer
 * the download or open the ENS, the locate and info buttons, and an open pin kept through full
 * zoom on a tablet screen. Pins are read from MapView's private mPOIs list by reflection. tapMap
 * maps a map point through mMatrix to screen pixels and hands it to MainScreen.tap, and each test
 * that taps pins draws a frame before the first tap.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.adapters.ENSCursorAdapter;
import fr.cg64.nature64.ui.fragments.MapFragment;
import fr.cg64.nature64.ui.map.ENSOverlay;
import fr.cg64.nature64.ui.map.MapENS;
import fr.cg64.nature64.ui.map.MapView;

@RunWith(HostRunner.class)
public class MapTest {

	@Test
	public void pinsShowTheENSByStateAndTheirCalloutOffersTheDownloadThenOpensTheENS() {
		MainActivity main = MainScreen.openQuietly();
		MainScreen.frame(main);
		// west to east: Hendaye, Urt, Oloron, Garlin; Oloron lies south of Urt
		assertTrue(pin(main, "Corniche basque").location.x < pin(main, "Barthes de l'Adour").location.x);
		assertTrue(pin(main, "Barthes de l'Adour").location.x < pin(main, "Forêt du Bager").location.x);
		assertTrue(pin(main, "Forêt du Bager").location.x < pin(main, "Coteaux du Vic-Bilh").location.x);
		assertTrue(pin(main, "Forêt du Bager").location.y > pin(main, "Barthes de l'Adour").location.y);
		// assertColour checks both the pin's status and that its closed marker is the very object
		// the map fragment returns for that state.
		assertColour(main, "Corniche basque", MapENS.UNAVAILABLE);
		assertColour(main, "Coteaux du Vic-Bilh", MapENS.TO_COME);

		// A coming-soon ENS only gets the notice; Barthes de l'Adour gets its download dialog, and
		// Yes starts the download.
		openCallout(main, "Coteaux du Vic-Bilh");
		assertEquals("Bientôt disponible", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		openCallout(main, "Barthes de l'Adour");
		assertEquals("Barthes de l'Adour", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);

		// The latest dialog is the download's progress dialog; after settling it is closed, with
		// max and progress both 17, one per media.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertEquals(17, progress.getMax());
		assertEquals(17, progress.getProgress());
		MainScreen.frame(main);
		assertColour(main, "Barthes de l'Adour", MapENS.AVAILABLE);
		// Once available, the callout asks for ENSActivity with ens_id 1 instead of offering the
		// download; started() returns that intent without opening it.
		openCallout(main, "Barthes de l'Adour");
		Intent ens = MainScreen.started();
		assertEquals(ENSActivity.class.getName(), ens.getComponent().getClassName());
		assertEquals(1, ens.getIntExtra("ens_id", -1));
	}

	@Test
	public void aDownloadStartedOnTheMapEndsWellOnTheListIfIGoThereMeanwhile() {
		MainActivity main = MainScreen.openQuietly();
		MainScreen.frame(main);
		openCallout(main, "Barthes de l'Adour");
		// Clicked without MainScreen.press, so nothing settles yet; the download then runs during
		// the settle that opening the list performs, and the list must still show it finished,
		// with the completion toast.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(main.findViewById(R.id.footer_right_button)); // before the download ends
		assertEquals(ENSCursorAdapter.ENS_AVAILABLE, MainScreen.state(main, "Barthes de l'Adour"));
		assertEquals("Téléchargement de Barthes de l'Adour terminé", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationButtonCentresOnMyPositionOrTellsIAmOffTheMapAndInfoShowsTheCaption() {
		MainActivity main = MainScreen.openQuietly();
		MapView map = (MapView) main.findViewById(R.id.main_map);
		// Near Pau the map must centre on the user, with the position layer's location enabled;
		// the second fix must leave it uncentred with the off-map toast.
		locate(main, 43.30, -0.37);
		assertTrue(map.isUserCentered() && map.userInMap());
		assertTrue(((boolean) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(map, "mMyPosition"), "isMyLocationEnabled")));
		locate(main, 48.85, 2.35);
		assertFalse(map.isUserCentered());
		assertEquals("Vous êtes en dehors de la carte", ShadowToast.getTextOfLatestToast());

		// The caption starts gone and the info button toggles it; while it shows, three views
		// carry the text "Espace naturel".
		View caption = main.findViewById(R.id.map_caption);
		assertEquals(View.GONE, caption.getVisibility());
		click(main.findViewById(R.id.info_button));
		assertTrue(caption.isShown());
		assertEquals(3, MainScreen.withText(main, "Espace naturel").size());
		click(main.findViewById(R.id.info_button));
		assertEquals(View.GONE, caption.getVisibility());
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anOpenPinStaysDrawnOnATabletMapZoomedAllTheWayIn() {
		MainActivity main = MainScreen.openQuietly();
		MainScreen.frame(main);
		MapENS ens = pin(main, "Barthes de l'Adour");
		// The pin is tapped 2 map units above its location, the same offset openCallout uses.
		tapMap(main, (float) ens.location.x, (float) ens.location.y - 2);
		MapView map = (MapView) main.findViewById(R.id.main_map);
		for (int i = 0; i < 30; i++) {
			map.onZoom(true); // the zoom-in button
		}
		MainScreen.frame(main);
		assertTrue((boolean) ReflectionHelpers.getField(overlay(main, "Barthes de l'Adour"), "mIsOpen"));
	}

	private static void locate(MainActivity main, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		click(main.findViewById(R.id.locate_button));
		MainScreen.frame(main);
	}

	/**
	 * Looks a pin up by ENS name in mPOIs; a missing pin throws an AssertionError naming it, so
	 * the test fails there.
	 */
	private static ENSOverlay overlay(MainActivity main, String name) {
		List<ENSOverlay> pins = ReflectionHelpers.getField(main.findViewById(R.id.main_map), "mPOIs");
		for (ENSOverlay pin : pins) {
			if (pin.getENSData().name.equals(name)) {
				return pin;
			}
		}
		throw new AssertionError("no pin " + name);
	}

	private static MapENS pin(MainActivity main, String name) {
		return overlay(main, name).getENSData();
	}

	private static void assertColour(MainActivity main, String name, int state) {
		assertEquals(state, pin(main, name).status);
		MapFragment page = (MapFragment) main.getCurrentFragment();
		// assertSame, not assertEquals: the marker must be the identical object getENSPin returns.
		assertSame(page.getENSPin(state), ReflectionHelpers.getField(overlay(main, name), "mClosedMarker"));
	}

	/** Taps the pin, then its callout */
	private static void openCallout(MainActivity main, String name) {
		MapENS ens = pin(main, name);
		tapMap(main, (float) ens.location.x, (float) ens.location.y - 2);
		assertTrue((boolean) ReflectionHelpers.getField(overlay(main, name), "mIsOpen"));
		RectF callout = ReflectionHelpers.getField(overlay(main, name), "mBubbleHitZone");
		tapMap(main, callout.centerX(), callout.centerY());
	}

	/** A tap on the map's point (x, y), where the map shows it on the screen */
	private static void tapMap(MainActivity main, float x, float y) {
		MapView map = (MapView) main.findViewById(R.id.main_map);
		float[] point = { x, y };
		((Matrix) ReflectionHelpers.getField(map, "mMatrix")).mapPoints(point);
		MainScreen.tap(map, point[0], point[1]);
	}
}
