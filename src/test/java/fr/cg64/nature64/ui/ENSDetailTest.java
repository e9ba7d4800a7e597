/*
 * Checks a downloaded site's detail page and its gallery. The page shows the site's texts and a
 * photo pager with dots. It also offers a route to the site's centre, a favourite star mirrored in
 * the main list, mail sharing of the saved picture and mailing of a camera photo. Further tests
 * cover the favourite on the map and AR pages, the discovery dialog after a shake, and the
 * gallery's paging and caption toggle. The helper dots reads the indicator by drawing it;
 * favouriteMark reads the main list through a fresh MainActivity.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.activities.PictureGalleryActivity;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ENSDetailTest {

	/**
	 * Application shadow that records the activities started, read in the order they started.
	 */
	private final ShadowApplication mSystem = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void boot() {
		// Each test starts from Host's boot state, so the favourite and the downloads do not carry
		// over.
		Host.boot();
	}

	@Test
	public void detailShowsTheSiteItsPhotosRouteFavouriteAndPhotoMail() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		String texts = Host.texts(ens);
		assertTrue(texts, texts.contains("Barthes de l'Adour\n") && texts.contains("Commune\nUrt")
				&& texts.contains("Loisirs\nSentier de découverte de 4 km") && texts.contains("Ouverture\nOuvert toute l'année"));

		// two photos, two dots; a swipe brings the second, its dot lights, a tap opens it in the gallery
		ViewGroup pager = (ViewGroup) ens.findViewById(R.id.photo_pager);
		// The page indicator draws one dot per photo.
		View dots = ens.findViewById(R.id.page_indicator);
		assertEquals(2, pager.getChildCount());
		// The current photo's dot is opaque (255) and the other is half transparent (128).
		assertEquals(Arrays.asList(255, 128), dots(dots));
		// A forward swipe moves to the second photo, which moves the opaque dot to the right.
		Screens.swipe(pager, true);
		assertEquals(Arrays.asList(128, 255), dots(dots));
		pager.getChildAt(1).performClick();
		Activity gallery = Host.follow();
		assertEquals(PictureGalleryActivity.class, gallery.getClass());
		// The gallery opens on the photo that was tapped, the second of two.
		assertTrue(Host.texts(gallery).contains("2 sur 2\nPrairie inondée en février"));

		// no main entry among its POIs: the route goes to the site's centre
		ens.findViewById(R.id.route_button).performClick();
		// The route intent targets the site's centre coordinates, because no POI of the site is
		// its main entry.
		Screens.assertRoute(mSystem.getNextStartedActivity(), 43.4908, -1.2905);

		// favourite on: the header's star and the main list follow
		ImageButton star = (ImageButton) ens.findViewById(R.id.header_right_button);
		// Each Favori tap toggles the favourite, switching the star icon and the mark in the main
		// list.
		Screens.quickAction(ens, "Favori");
		assertEquals(R.drawable.bt_actions_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		// favouriteMark opens a new main screen, so this checks that the stored state has changed.
		assertEquals(View.VISIBLE, favouriteMark());
		Screens.quickAction(ens, "Favori");
		assertEquals(R.drawable.bt_actions_not_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, favouriteMark());

		// shared by mail with the site's picture that the download saved
		Screens.quickAction(ens, "Partager");
		// Item 1 of the share dialog is mail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The started intent is a chooser, and the mail it wraps carries the picture as
		// EXTRA_STREAM.
		Uri picture = mSystem.getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared picture exists as a file, so the download saved it.
		assertTrue(new File(picture.getPath()).isFile());

		// a photo taken with the camera goes by mail with the site's name and place; a cancelled one asks nothing
		ens.findViewById(R.id.upload_button).performClick();
		// The camera is started for a result, with the file for the photo given as EXTRA_OUTPUT.
		Intent camera = shadowOf(ens).getNextStartedActivityForResult().intent;
		// Removes the camera start from the application's list as well, so the read after the
		// dialog gets the mail.
		mSystem.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Returns a taken photo; the page then asks whether to mail it.
		shadowOf(ens).receiveResult(camera, Activity.RESULT_OK, null);
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent mail = mSystem.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The mail text names the site with the same centre coordinates that the route uses.
		assertEquals("Photo prise sur l'espace naturel Barthes de l'Adour (latitude 43.4908, longitude -1.2905).",
				mail.getStringExtra(Intent.EXTRA_TEXT));
		ens.findViewById(R.id.upload_button).performClick();
		// A cancelled capture must not bring up the mail dialog.
		shadowOf(ens).receiveResult(shadowOf(ens).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.settle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theMapAndARPagesShowTheStoredFavouriteAndTheirFirstTapRemovesIt() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		ImageButton star = (ImageButton) ens.findViewById(R.id.header_right_button);
		// The favourite is set in storage before each page opens, so the star shows the stored
		// state and the first tap removes it.
		for (String page : new String[] { "MAP", "AR" }) {
			QueryManager.getInstance().changeENSFavoriteStatus(1, "Barthes de l'Adour", true);
			Screens.wheel(ens, page);
			assertEquals(page, R.drawable.bt_actions_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
			Screens.quickAction(ens, "Favori");
			assertFalse(page, QueryManager.getInstance().isFavoriteENS(1));
		}
	}

	@Test
	public void aShakeOpensTheSiteWithTheDiscoveryDialog() {
		Screens.openENS(2, "Corniche basque");
		// The ens_shaked extra names the site to show in the discovery dialog.
		ENSActivity ens = Host.launch(ENSActivity.class, Screens.ens(2).putExtra("ens_shaked", "Corniche basque"));
		AlertDialog discovery = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.texts(ens).endsWith("[dialog]\nDécouverte\nPartez à la découverte de \"Corniche basque\"\nOK"));
		discovery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// OK closes the dialog.
		assertFalse(discovery.isShowing());
	}

	@Test
	public void galleryOpensOnTheTappedPhotoSwipesAndHidesItsCaption() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		ViewGroup pager = (ViewGroup) ens.findViewById(R.id.photo_pager);
		// Moves to the second photo so the gallery opens on index 1.
		Screens.swipe(pager, true);
		pager.getChildAt(1).performClick();
		PictureGalleryActivity gallery = (PictureGalleryActivity) Host.follow();
		ViewPager photos = (ViewPager) gallery.findViewById(R.id.photo_pager);
		TextView caption = (TextView) gallery.findViewById(R.id.caption);
		assertEquals(1, photos.getCurrentItem());
		assertEquals("2 sur 2\nPrairie inondée en février\n\nAuteur : Marie Etcheverry\nCopyright : Département des Pyrénées-Atlantiques",
				caption.getText().toString());
		// Swiping backward shows the first photo, and the caption follows it.
		Screens.swipe(photos, false);
		assertEquals(0, photos.getCurrentItem());
		assertTrue(caption.getText().toString().startsWith("1 sur 2\nLes barthes au printemps\n\nAuteur : Service des espaces naturels"));
		View captionButton = gallery.findViewById(R.id.caption_button);
		// Each tap on the caption button switches the caption between hidden and shown.
		captionButton.performClick();
		Host.settle();
		assertEquals(View.GONE, caption.getVisibility());
		captionButton.performClick();
		Host.settle();
		assertEquals(View.VISIBLE, caption.getVisibility());
	}

	/** Opacity of the dots drawn, left to right */
	private static List<Integer> dots(View indicator) {
		// Draws the indicator at its laid-out size so the real pixels can be read.
		Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		List<Integer> dots = new ArrayList<Integer>();
		int dot = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			// Reads the middle row only, the row that crosses each dot.
			int alpha = Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2));
			if (alpha > 0) {
				// The highest alpha of a run stands for that dot, so soft edges do not lower it.
				dot = Math.max(dot, alpha);
			} else if (dot > 0) {
				// A run is recorded when a transparent pixel ends it; for example, alphas
				// 0,128,128,0,255,0 give [128, 255].
				dots.add(dot);
				dot = 0;
			}
		}
		return dots;
	}

	/** The favourite mark on the site's row of the main list, shown again */
	private int favouriteMark() {
		// A fresh main screen shows the current favourite state.
		MainActivity main = Host.launch(MainActivity.class, null);
		// The footer's right button shows the site list with the favourite marks.
		main.findViewById(R.id.footer_right_button).performClick();
		Host.settle();
		int mark = Screens.row(main, "Barthes de l'Adour").findViewById(R.id.ens_item_favorite).getVisibility();
		// Finishing this main screen keeps it out of the next call's results.
		main.finish();
		return mark;
	}
}
