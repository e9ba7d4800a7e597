/*
 * Checks the ENS list once a GPS fix near Pau is given: rows ordered nearest first with town and
 * distance, each row's state icon, favourite marks and picture loading, the dialogs a tap offers,
 * and the download-all button. openNearPau is shared setup: it opens the list, feeds the shadow
 * location manager the fix and settles. The row lookups and state reads come from MainScreen.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static fr.cg64.nature64.ui.MainScreen.row;
import static fr.cg64.nature64.ui.MainScreen.state;
import static fr.cg64.nature64.ui.adapters.ENSCursorAdapter.ENS_AVAILABLE;
import static fr.cg64.nature64.ui.adapters.ENSCursorAdapter.ENS_NOT_DOWNLOADED;
import static fr.cg64.nature64.ui.adapters.ENSCursorAdapter.ENS_UNAVAILABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.MainActivity;

@RunWith(HostRunner.class)
public class ENSListTest {

	@Test
	public void rowsShowTheENSNearestFirstWithTheirStateAndATapOffersTheDownload() {
		MainActivity main = MainScreen.openQuietly();
		// ENS 2 is marked favourite before the list opens, so its row must show the favourite icon
		// while the other rows keep it gone.
		QueryManager.getInstance().changeENSFavoriteStatus(2, "Corniche basque", true);
		openNearPau(main);

		// Distances grow down the list, 20,9 then 33,5, 77,5 and 111,1 km, written with a decimal
		// comma.
		assertTrue(Host.texts(main).contains("Forêt du Bager\nOloron-Sainte-Marie\n20,9km\nCoteaux du Vic-Bilh\nGarlin\n33,5km\n"
				+ "Barthes de l'Adour\nUrt\n77,5km\nCorniche basque\nHendaye\n111,1km"));
		assertEquals(ENS_NOT_DOWNLOADED, state(main, "Forêt du Bager"));
		assertEquals(ENS_UNAVAILABLE, state(main, "Coteaux du Vic-Bilh"));
		assertTrue(row(main, "Corniche basque").findViewById(R.id.ens_item_favorite).isShown());
		assertEquals(View.GONE, row(main, "Barthes de l'Adour").findViewById(R.id.ens_item_favorite).getVisibility());
		ImageView picture = (ImageView) row(main, "Forêt du Bager").findViewById(R.id.ens_item_picture);
		// Up to 50 settle rounds wait for the picture; loaded means the view's drawable has become
		// Picasso's own drawable class.
		for (int i = 0; i < 50 && !loaded(picture); i++) {
			Host.settle(); // Picasso loads on its own threads
		}
		assertTrue(loaded(picture));

		// An unavailable ENS only gets the "Bientôt disponible" notice; a tap on a not-downloaded
		// row's body offers its download, and declining it must start no service.
		click(row(main, "Coteaux du Vic-Bilh").findViewById(R.id.ens_item_action));
		assertEquals("Bientôt disponible", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_POSITIVE);
		View body = row(main, "Forêt du Bager").findViewById(R.id.ens_item_action_dummy);
		MainScreen.tap(body, 10, 10);
		assertEquals("Forêt du Bager", shadowOf(dialog()).getTitle());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	/**
	 * After the confirmation every ENS that can be downloaded turns available and the button is
	 * hidden; the unavailable one is skipped and keeps its state.
	 */
	@Test
	public void downloadAllDownloadsEveryENS() {
		MainActivity main = MainScreen.openQuietly();
		openNearPau(main);
		click(main.findViewById(R.id.downloadAllButton));
		press(AlertDialog.BUTTON_POSITIVE);

		assertTrue(ShadowToast.showedToast("Tous les espaces naturels sont téléchargés"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.downloadAllButton).getVisibility());
		for (String name : new String[] { "Barthes de l'Adour", "Corniche basque", "Forêt du Bager" }) {
			assertEquals(ENS_AVAILABLE, state(main, name));
		}
		assertEquals(ENS_UNAVAILABLE, state(main, "Coteaux du Vic-Bilh"));
	}

	/** The list, then a position near Pau */
	static void openNearPau(MainActivity main) {
		click(main.findViewById(R.id.footer_right_button));
		Location pau = new Location(LocationManager.GPS_PROVIDER);
		pau.setLatitude(43.30);
		pau.setLongitude(-0.37);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(pau);
		Host.settle();
	}

	/**
	 * Compares by simple class name, since the drawable class is matched by name only.
	 */
	private static boolean loaded(ImageView picture) {
		return picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}
}
