/*
 * Checks the agenda on the main screen. After a site is downloaded, the agenda lists the coming
 * events in date order and leaves out past ones. An event's detail can be saved to a calendar,
 * booked by phone after confirmation, or used to open its site. The back keys then lead to the
 * list and from the list to the exit question. click, press, dialog and started come from
 * MainScreen and drive the shared dialog and the recorded activity starts.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.fragments.MainAgendaFragment;

@RunWith(HostRunner.class)
public class AgendaTest {

	@Test
	public void agendaListsTheComingEventsAndTheDetailSavesBooksAndOpensTheENS() {
		// Opens the main screen without the first-launch questions.
		MainActivity main = MainScreen.openQuietly();
		// The footer's right button shows the site list, where the download happens; the left
		// button shows the agenda.
		click(main.findViewById(R.id.footer_right_button));
		MainScreen.download(main, "Barthes de l'Adour");
		click(main.findViewById(R.id.footer_left_button));
		String agenda = Host.texts(main);
		assertTrue(agenda, agenda.contains("Sortie ornithologique aux barthes\nOiseaux\nTout public\n"));
		assertTrue(agenda.indexOf("Sortie ornithologique") < agenda.indexOf("Atelier nichoirs en famille"));
		// The beach clean-up date has passed, so it must not be listed.
		assertFalse(agenda.contains("Nettoyage de la plage")); // past

		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Opens the event at position 1, which is the birdwatching outing.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Host.settle();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		// The event is 3 days ahead; its date is shown as dd-MM-yyyy, for example 05-06-2031.
		String date = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE).format(day.getTime());
		assertTrue(Host.texts(main).contains("Sortie ornithologique aux barthes\n" + date + "\n09:00\nSortie nature\nOiseaux\nTout public\n"
				+ "Barthes de l'Adour\nDécouverte des oiseaux des prairies humides avec un guide naturaliste. Jumelles prêtées sur place.\n"
				+ "Maison des barthes\n"));

		click(main.findViewById(R.id.agenda_detail_save_button));
		Intent event = MainScreen.started();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Sortie ornithologique aux barthes", event.getStringExtra("title"));
		assertTrue(event.getStringExtra("description").startsWith("Découverte des oiseaux"));
		// set() keeps the current milliseconds, so the times are compared in whole seconds, with
		// the event starting at 00:00 of its day.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertEquals(day.getTimeInMillis() / 1000, event.getLongExtra("beginTime", 0) / 1000);
		// End time equals begin time; the different defaults make a missing extra fail.
		assertEquals(event.getLongExtra("beginTime", 0), event.getLongExtra("endTime", 1));

		click(main.findViewById(R.id.agenda_detail_booking_button));
		// Booking first asks for confirmation with the organiser's number.
		assertEquals("Appeler le 05 59 00 00 11 pour réserver ?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = MainScreen.started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Confirming only opens the dialer with the number; it does not place the call.
		assertEquals("tel:05 59 00 00 11", call.getData().toString());

		click(main.findViewById(R.id.agenda_detail_ens_button));
		Intent ens = MainScreen.started();
		assertEquals(ENSActivity.class.getName(), ens.getComponent().getClassName());
		// The -1 default makes a missing ens_id fail.
		assertEquals(1, ens.getIntExtra("ens_id", -1));

		// Back closes the detail and returns to the agenda, without showing the exit question.
		main.onBackPressed();
		Host.settle();
		assertTrue(main.getCurrentFragment() instanceof MainAgendaFragment);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void theDetailsBackButtonReturnsToTheAgendaWhereBackAsksToExit() {
		MainActivity main = MainScreen.openQuietly();
		click(main.findViewById(R.id.footer_left_button));
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Position 3 is an event whose site (Bager) was not downloaded in this test.
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		Host.settle();
		click(main.findViewById(R.id.agenda_detail_ens_button)); // Bager is not downloaded
		assertEquals("Téléchargez d'abord cet espace naturel depuis la liste.", shadowOf(dialog()).getMessage());
		// Closes the message so that the later exit dialog is the one read.
		press(AlertDialog.BUTTON_POSITIVE);

		// The header's left button leaves the detail for the agenda list.
		click(main.findViewById(R.id.header_left_button));
		assertTrue(main.getCurrentFragment() instanceof MainAgendaFragment);
		main.onBackPressed();
		Host.settle();
		// Back on the agenda list itself asks whether to quit.
		assertEquals("Voulez-vous quitter l'application ?", shadowOf(dialog()).getMessage());
	}
}
