/*
 * Checks the POI list the ENS screen's wheel opens. An empty type shows a toast and the screen
 * stays on the site's presentation. A type with POIs lists rows whose language mark, audio and
 * video icons, noticeable mark and thumbnail follow the downloaded data. Tapping a row opens
 * POIDetailActivity.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.POIDetailActivity;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POIListTest {

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void wheelListsThePOIsOfATypeWithTheirPictureAndMarksThenOpensOne() {
		ENSActivity ens = Screens.openENS(2, "Corniche basque");

		// a type without POI says so and stays on the site
		Screens.wheel(ens, "ECO");
		// ECO has no POI on site 2, so the wheel only warns and the screen keeps showing the
		// presentation.
		assertEquals("Aucun point d'intérêt dans cette catégorie", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(ens).contains("Présentation"));

		Screens.wheel(ens, "FAU");
		View row = Screens.row(ens, "Itsas txoriak");
		// The list header shows the type's label, then the site's name.
		assertTrue(Host.texts(ens).contains("\nFaune\nCorniche basque"));
		assertMark(row, R.id.poi_item_lang, R.drawable.picto_basque);
		assertEquals(View.VISIBLE, row.findViewById(R.id.poi_item_audio).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.poi_item_video).getVisibility());
		// A POI without a photo keeps a transparent placeholder in the picture slot.
		assertMark(row, R.id.poi_item_picture, R.drawable.transparent);
		// Back closes the list and returns to the wheel before another type is picked.
		ens.onBackPressed();
		Host.settle();

		Screens.wheel(ens, "GEO");
		row = Screens.row(ens, "Flysch de la corniche");
		// The row's thumbnail must match, pixel for pixel, the file the download saved under the
		// list thumbnails path.
		assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.poi_item_picture)).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile(Screens.saved("/thumbnails/android_list/files/images/poi201.jpg"))));
		assertEquals(View.GONE, row.findViewById(R.id.poi_item_lang).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.poi_item_video).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.poi_item_noticeable).getVisibility());
		ListView list = (ListView) ens.findViewById(android.R.id.list);
		// The row's position is its index among the list's children, as the list passes it on to
		// its item listener.
		list.performItemClick(row, list.indexOfChild(row), 0);
		Activity detail = Host.follow();
		assertEquals(POIDetailActivity.class, detail.getClass());
		assertTrue(Host.texts(detail).contains("Flysch de la corniche"));

		// the Occitan mark
		Screens.download(3, "Forêt du Bager");
		ens = Host.launch(ENSActivity.class, Screens.ens(3));
		Screens.wheel(ens, "HIS");
		assertMark(Screens.row(ens, "Lo camin deus pastors"), R.id.poi_item_lang, R.drawable.picto_occitan);
	}

	/**
	 * Checks the mark is shown and that its drawable came from the given resource.
	 */
	private static void assertMark(View row, int mark, int drawable) {
		ImageView image = (ImageView) row.findViewById(mark);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
