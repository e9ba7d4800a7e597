/*
 * Drives the ENS list on the main screen through downloading "Barthes de l'Adour" (ENS id 1) and
 * checks the outcome from end to end: progress broadcasts, the row's state icon, the database rows
 * and the media files on disk. Each test opens the list by clicking the footer's right button
 * after MainScreen.openQuietly, because MainScreen.download, row and state all look rows up in
 * that list. The failure test makes the map unwritable and then the web service unreachable, and
 * expects the connection error dialog with the ENS still not downloaded. The last test answers the
 * removal dialog of a long press, first No and then Yes after the rows are bound again.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static fr.cg64.nature64.ui.MainScreen.row;
import static fr.cg64.nature64.ui.MainScreen.state;
import static fr.cg64.nature64.ui.adapters.ENSCursorAdapter.ENS_AVAILABLE;
import static fr.cg64.nature64.ui.adapters.ENSCursorAdapter.ENS_NOT_DOWNLOADED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrilix.framework.data.PzWebService;
import com.ralrilix.framework.network.PzImageDownloader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.Nature64Application;
import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENSDownloaderService;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.adapters.ENSCursorAdapter;
import fr.cg64.nature64.ui.fragments.ENSListFragment;
import fr.cg64.nature64.utils.UrlProvider;

@RunWith(HostRunner.class)
public class ENSDownloadTest {

	/**
	 * Name shown in the list row of ENS id 1; MainScreen.row matches it exactly against the row's
	 * name text, so every lookup here depends on this spelling.
	 */
	private static final String BARTHES = "Barthes de l'Adour";

	@Test
	public void downloadWritesTheENSAndSavesItsMediaWhereTheScreensReadThem() {
		MainActivity main = MainScreen.openQuietly();
		click(main.findViewById(R.id.footer_right_button));
		// Read only after the click above, since the current fragment is the list fragment from
		// then on; the receiver below takes progress from this adapter.
		final ENSCursorAdapter list = ((ENSListFragment) main.getCurrentFragment()).getAdapter();
		final List<String> progress = new ArrayList<String>();
		// Registered before the download starts so that every ACTION_MEDIA_DOWNLOADED broadcast is
		// caught; each one records the downloading ENS and the adapter's progress entry 1 as "ens:
		// done/total".
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(list.getDownloadingENS() + ": " + list.getProgress(1).progress + "/" + list.getProgress(1).total);
			}
		}, new IntentFilter(ENSDownloaderService.ACTION_MEDIA_DOWNLOADED));
		// MainScreen.download taps the row's action button, checks that the confirm dialog is
		// titled with the ENS name, then presses its positive button.
		MainScreen.download(main, BARTHES);

		// Seventeen media give seventeen broadcasts, from "1: 1/17" to "1: 17/17", and the same 17
		// is the count of files expected in the media folder below.
		assertEquals(17, progress.size());
		assertEquals("1: 1/17", progress.get(0));
		assertEquals("1: 17/17", progress.get(16));
		assertEquals(ENS_AVAILABLE, state(main, BARTHES));
		// The query layer reports 0 for a downloaded ENS; the failure and removal tests expect 1
		// for the same ENS when it is not downloaded.
		assertEquals(0, QueryManager.getInstance().getENSState(1));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(BARTHES));

		// The saved rows are read straight from the database: the leisure text, one tag, five
		// POIs, five coordinate rows across those POIs, and seven media rows.
		SQLiteDatabase db = Nature64Application.db.getBDD();
		assertTrue(DatabaseUtils.stringForQuery(db, "select leisure from ENS where _id = 1", null).startsWith("Sentier de découverte"));
		assertEquals("HUM", DatabaseUtils.stringForQuery(db, "select tag_id from ENS_TAG where ens_id = 1", null));
		assertEquals(5, DatabaseUtils.longForQuery(db, "select count(*) from POI where ens_id = 1", null));
		assertEquals(5, DatabaseUtils.longForQuery(db, "select count(*) from COORDINATE where poi_id in (select _id from POI where ens_id = 1)", null));
		assertEquals(7, DatabaseUtils.longForQuery(db, "select count(*) from MEDIA where ens_id = 1", null));

		// where the POI, gallery and share screens read them, and where the ENS map reads its map
		File media = new File(Nature64Application.MEDIA_FOLDER);
		assertEquals(17, media.list().length);
		// One URL of each kind (POI video, POI audio, full preview, list thumbnail) is turned into
		// its storage name the way the readers turn it, and that file must be non-empty.
		for (String url : new String[] { QueryManager.getInstance().getPOIVideo(103), QueryManager.getInstance().getPOIAudio(101),
				UrlProvider.getFullPreview("/files/images/ens1_prairie.jpg"), UrlProvider.getListThumbnail("/files/images/poi102.jpg") }) {
			assertTrue(url, new File(media, UrlProvider.getStorageNameFromURL(url)).length() > 0);
		}
		// The ENS map is read back through the image downloader's disk lookup by its map URL, so
		// it must have been saved under the name derived from that URL.
		assertNotNull(PzImageDownloader.getBitmapFromDisc(main, UrlProvider.getMapURL("/files/maps/ens1.png"), null));
	}

	@Test
	public void aMediaThatCannotBeSavedOrDataThatCannotBeLoadedEndsInTheErrorAndLeavesTheENSNotDownloaded() throws IOException {
		MainActivity main = MainScreen.openQuietly();
		click(main.findViewById(R.id.footer_right_button));
		// the storage cannot take the ENS map: its name links into a folder that is not there
		File map = new File(main.getExternalFilesDir(null), UrlProvider.getStorageNameFromURL(UrlProvider.getMapURL("/files/maps/ens1.png")));
		// The link takes the storage name the app derives from the map URL inside the external
		// files folder, so the app's write of the map goes through a link whose target folder does
		// not exist.
		Files.createSymbolicLink(map.toPath(), new File(map.getParentFile(), "gone/map.png").toPath());
		// The finally removes the link even if the download throws, so the broken link does not
		// outlive this step.
		try {
			MainScreen.download(main, BARTHES);
		} finally {
			MainScreen.delete(map);
		}

		assertEquals("Le téléchargement a échoué. Vérifiez votre connexion.", shadowOf(dialog()).getMessage());
		assertEquals(ENS_NOT_DOWNLOADED, state(main, BARTHES));
		assertEquals(1, QueryManager.getInstance().getENSState(1));
		// No POI rows for ENS 1 shows that the failed download kept none of its data.
		assertEquals(0, DatabaseUtils.longForQuery(Nature64Application.db.getBDD(), "select count(*) from POI where ens_id = 1", null));

		// the web service unreachable
		PzWebService.DOMAIN_WS = "http://127.0.0.1:1/ws/fr/";
		// The second attempt runs on the same screen after the first failure, which shows the row
		// offers the download again; the domain set above stays in place for the rest of this
		// test.
		MainScreen.download(main, BARTHES);
		assertEquals("Le téléchargement a échoué. Vérifiez votre connexion.", shadowOf(dialog()).getMessage());
		assertEquals(ENS_NOT_DOWNLOADED, state(main, BARTHES));
		assertEquals(1, QueryManager.getInstance().getENSState(1));
	}

	@Test
	public void aLongPressRemovesTheENSItWasMadeOnAndNoKeepsIt() {
		MainActivity main = MainScreen.openQuietly();
		click(main.findViewById(R.id.footer_right_button));
		MainScreen.download(main, BARTHES);
		// The first long press is answered No, and the ENS must stay usable: a tap on the row's
		// body then asks for ENSActivity.
		row(main, BARTHES).findViewById(R.id.ens_item_action_dummy).performLongClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		MainScreen.tap(row(main, BARTHES).findViewById(R.id.ens_item_action_dummy), 10, 10);
		assertEquals(ENSActivity.class.getName(), MainScreen.started().getComponent().getClassName());

		row(main, BARTHES).findViewById(R.id.ens_item_action_dummy).performLongClick();
		// the rows are bound again (a progress refresh) before the answer
		((ENSListFragment) main.getCurrentFragment()).getAdapter().notifyDataSetChanged();
		// Settling and drawing a frame make the rebinding run before the Yes answer, so the answer
		// is given against freshly bound rows.
		Host.settle();
		MainScreen.frame(main);
		press(AlertDialog.BUTTON_POSITIVE);
		// Removal brings back the values a failed download leaves: the not-downloaded icon and
		// query state 1.
		assertEquals(ENS_NOT_DOWNLOADED, state(main, BARTHES));
		assertEquals(1, QueryManager.getInstance().getENSState(1));
	}
}
