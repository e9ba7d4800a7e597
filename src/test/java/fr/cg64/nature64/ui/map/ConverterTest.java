/*
 * Checks that Converter, set up with the main map's north-west and south-east corners and the
 * ens_map bitmap's size, puts points on the expected pixels. Three corners are checked, and an
 * inner point with x linear in longitude and y linear in Mercator latitude; each pixel is read
 * from a new MapENS.
 */
package fr.cg64.nature64.ui.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrilix.framework.math.PointD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;

@RunWith(HostRunner.class)
public class ConverterTest {

	// the main map's corners, as MapFragment sets them
	private static final double WEST = -1.808429275, NORTH = 43.919592153, EAST = 0.028231625, SOUTH = 42.622072067;

	@Test
	public void theMainMapsCornersAndAnENSLandWhereMercatorPutsThem() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap map = BitmapFactory.decodeResource(context.getResources(), R.drawable.ens_map);
		int width = map.getWidth();
		int height = map.getHeight();
		Converter.getInstance().initialize(context, new PointD(WEST, NORTH), new PointD(EAST, SOUTH), width, height, 0);

		assertPixel(0, 0, NORTH, WEST);
		// The south-east corner lands on the bitmap's far corner (width, height), not one pixel
		// inside it.
		assertPixel(width, height, SOUTH, EAST);
		assertPixel(width, 0, NORTH, EAST);
		// the Bager forest: x goes with the longitude, y with the Mercator-stretched latitude
		assertPixel(width * (-0.4895 - WEST) / (EAST - WEST),
				height * (mercator(NORTH) - mercator(43.1335)) / (mercator(NORTH) - mercator(SOUTH)), 43.1335, -0.4895);
	}

	private static void assertPixel(double x, double y, double latitude, double longitude) {
		PointD pixel = new MapENS(1, "ens", "", "", latitude, longitude, null, 1).location;
		assertEquals(x, pixel.x, 0.01);
		assertEquals(y, pixel.y, 0.01);
	}

	private static double mercator(double latitude) {
		// Mercator y = ln(tan(π/4 + φ/2)), e.g. 0 at the equator, growing faster towards the pole.
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
