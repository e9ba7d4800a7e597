/*
 * Draws the site plan map of ENS 1 with native graphics and checks it against the plan file the
 * download saved: a pixel, POI placement from coordinates, the 18 type filters, callouts, the
 * locate button and the route launch. Helpers read MapView's private mPOIs and mMatrix and a POI's
 * hit zones by reflection. frame draws the view into a bitmap and maps plan points through mMatrix
 * to screen points, which tap then uses for its touch events. Host.boot runs before each test.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.map.MapView;
import fr.cg64.nature64.ui.map.POIOverlay;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ENSMapTest {

	/**
	 * The five POI names of ENS 1 in the order the map holds them; every filter, once switched
	 * off, must bring back exactly this list.
	 */
	private static final List<String> ALL = Arrays.asList("Angélique des estuaires", "Héron cendré", "Lo pòrt d'Urt",
			"Parking de la maison des barthes", "Prairies inondables");

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void mapShowsTheSitePlanWithItsPOIsFiltersCalloutsPositionAndRoute() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		Screens.wheel(ens, "MAP");
		MapView map = (MapView) ens.findViewById(R.id.main_map);

		// the plan the download saved, drawn as it is, its POIs placed from their coordinates
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		// The plan is decoded as RGB_565, the format this exact pixel equality at (300, 150) is
		// made against after frame maps that point to the screen.
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap plan = BitmapFactory.decodeFile(Screens.saved("/thumbnails/android_map/files/maps/ens1.png"), rgb565);
		float[] spot = { 300, 150 };
		assertEquals(plan.getPixel(300, 150), frame(map, spot).getPixel((int) spot[0], (int) spot[1]));
		assertEquals(ALL, names(map));
		POIOverlay heron = pois(map).get(1);
		// x is the longitude offset from -1.3055 over a 0.03 span times the plan width: for the
		// heron (-1.2948 + 1.3055) / 0.03 ≈ 0.357 of the width; y likewise from 43.4951 over 0.02,
		// 0.0057 / 0.02 = 0.285 of the height, each within one pixel.
		assertEquals((-1.2948 + 1.3055) / 0.03 * plan.getWidth(), heron.getPOIData().location.x, 1);
		assertEquals((43.5008 - 43.4951) / 0.02 * plan.getHeight(), heron.getPOIData().location.y, 1);

		// each of the 18 filters shows its type alone, then all again
		ViewGroup filters = (ViewGroup) ens.findViewById(R.id.filter_faune).getParent();
		// The filter buttons are the children of the fauna filter's parent, 18 of them; each click
		// must leave only POIs whose type equals the button's tag, with the "Filtre activé" toast,
		// and a second click restores ALL.
		assertEquals(18, filters.getChildCount());
		for (int i = 0; i < filters.getChildCount(); i++) {
			View filter = filters.getChildAt(i);
			filter.performClick();
			Host.settle();
			List<String> shown = names(map);
			for (POIOverlay poi : pois(map)) {
				assertEquals(filter.getTag(), poi.getPOIData().type);
			}
			assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Filtre activé : "));
			filter.performClick();
			Host.settle();
			assertEquals(ALL, names(map));
			// Filters at indexes 1, 2, 3, 6 and 11 must each show exactly one POI and every other
			// filter none; the message names the tag and what it showed.
			assertEquals(filter.getTag() + " " + shown, i == 1 || i == 2 || i == 3 || i == 6 || i == 11 ? 1 : 0, shown.size());
		}

		// a tap opens the POI's callout, a tap on the callout its detail
		heron = pois(map).get(1);
		// The first tap, on the closed marker's hit zone, opens the callout; the second, on the
		// bubble's zone, asks for the detail of POI 101, which Host.follow then opens.
		tap(map, heron, "mClosedHitZone");
		assertTrue((Boolean) ReflectionHelpers.getField(heron, "mIsOpen"));
		tap(map, heron, "mBubbleHitZone");
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(101, detail.getIntExtra("poi_id", 0));
		assertTrue(Host.texts(Host.follow()).contains("Héron cendré"));

		// my position: unknown, nothing; off the plan, said so; on it, the map follows it
		View locate = ens.findViewById(R.id.locate_button);
		// With no known position the button must do nothing: the map stays uncentred and the toast
		// count is unchanged.
		int toasts = ShadowToast.shownToastCount();
		locate.performClick();
		Host.settle();
		assertFalse(map.isUserCentered());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The first fix must give the off-map toast without centring; the second, given
		// afterwards, must centre the map on the user.
		position(43.40, -1.20);
		locate.performClick();
		Host.settle();
		assertEquals("Vous êtes en dehors de la carte", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isUserCentered());
		position(43.4903, -1.2822);
		locate.performClick();
		Host.settle();
		assertTrue(map.isUserCentered());

		ens.findViewById(R.id.route_button).performClick();
		// The route button must ask for an activity routed to 43.4908, -1.2905, which
		// Screens.assertRoute checks.
		Screens.assertRoute(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 43.4908, -1.2905);
	}

	/**
	 * Sets the last known GPS fix, stamped with the current time, which the locate button then
	 * reads.
	 */
	private static void position(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static List<POIOverlay> pois(MapView map) {
		return ReflectionHelpers.getField(map, "mPOIs");
	}

	private static List<String> names(MapView map) {
		List<String> names = new ArrayList<String>();
		for (POIOverlay poi : pois(map)) {
			names.add(poi.getPOIData().name);
		}
		return names;
	}

	/** The map drawn as on the screen; the given points of the plan turned into the screen's */
	private static Bitmap frame(MapView map, float[] points) {
		Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(screen));
		((Matrix) ReflectionHelpers.getField(map, "mMatrix")).mapPoints(points);
		return screen;
	}

	/** A tap in the middle of where this part of the POI is drawn */
	private static void tap(MapView map, POIOverlay poi, String zone) {
		// The hit zone is read only after a first draw; the second draw maps its centre from map
		// to screen coordinates.
		frame(map, new float[0]);
		RectF area = ReflectionHelpers.getField(poi, zone);
		float[] at = { area.centerX(), area.centerY() };
		frame(map, at);
		long down = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point, dispatched straight to the map view, then
		// settled.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		Host.settle();
	}
}
