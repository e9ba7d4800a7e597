/*
 * Checks the agenda page of a downloaded site: it lists the site's coming events, and an event's
 * detail offers booking, adding to the calendar and a newsletter quick action. The header's back
 * button returns to an identical list. The same fragment, placed in MainActivity, keeps the main
 * footer visible, while inside ENSActivity the footer is hidden.
 */
package fr.cg64.nature64.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.ENSActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.fragments.ENSAgendaFragment;

@RunWith(HostRunner.class)
public class ENSAgendaTest {

	@Before
	public void boot() {
		// Each test starts from Host's boot state.
		Host.boot();
	}

	@Test
	public void agendaListsTheSiteEventsToComeAndOpensOneToBookAndSave() {
		ENSActivity ens = Screens.openENS(1, "Barthes de l'Adour");
		// Selects the agenda page of the site's wheel.
		Screens.wheel(ens, "AGE");
		String list = Host.texts(ens);
		// Each event shows a two-digit day, a one-word month, its title, theme and audience; (?s)
		// lets the final .* span newlines.
		assertTrue(list, list.matches("(?s)\n\\d\\d\n\\S+\nSortie ornithologique aux barthes\nOiseaux\nTout public"
				+ "\n\\d\\d\n\\S+\nRencontre avec le garde du site\nGestion\nAdultes\nBarthes de l'Adour\n.*"));

		ListView events = (ListView) ens.findViewById(android.R.id.list);
		// Position 1 is the first event, because a header takes position 0.
		events.performItemClick(events.getChildAt(1), 1, 0);
		Host.settle();
		// The event is 3 days from today, shown as dd-MM-yyyy.
		String in3Days = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		assertTrue(Host.texts(ens).startsWith("\nSortie ornithologique aux barthes\n" + in3Days + "\n09:00\nSortie nature\n"
				+ "Oiseaux\nTout public\nBarthes de l'Adour\nDécouverte des oiseaux des prairies humides avec un guide naturaliste."
				+ " Jumelles prêtées sur place.\nMaison des barthes\nRéserver\nAjouter au calendrier\nBarthes de l'Adour\n"));
		// Inside the site activity the event detail hides the footer.
		assertEquals(View.GONE, ens.findViewById(R.id.footer).getVisibility());

		// booking calls the organiser once confirmed
		Screens.withText(ens.getWindow().getDecorView(), "Réserver").performClick();
		Host.settle();
		// The confirmation dialog's texts are read before Appeler is pressed.
		assertTrue(Host.texts(ens).endsWith("[dialog]\nRéservation\nAppeler le 05 59 00 00 11 pour réserver ?\nAnnuler\nAppeler"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Only the dialer opens, with the organiser's number.
		assertEquals(Uri.parse("tel:05 59 00 00 11"), call.getData());

		Screens.withText(ens.getWindow().getDecorView(), "Ajouter au calendrier").performClick();
		Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("vnd.android.cursor.item/event", event.getType());
		// The calendar insert carries the event's title.
		assertEquals("Sortie ornithologique aux barthes", event.getStringExtra("title"));

		// the newsletter action of the event's page
		Screens.quickAction(ens, "Lettre d'info");
		// The newsletter dialog has an email field.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email));
		// Dismissing it keeps it from covering the page texts compared next.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// back to the site's agenda
		ens.findViewById(R.id.header_left_button).performClick();
		Host.settle();
		// Back must show exactly the list read at the start.
		assertEquals(list, Host.texts(ens));

		// the same page on the main screen
		MainActivity main = Host.launch(MainActivity.class, null);
		Bundle args = new Bundle();
		args.putInt(ENSAgendaFragment.ENS_ID, 1);
		Fragment page = new ENSAgendaFragment();
		page.setArguments(args);
		// Puts the fragment into the main screen's content area with only the ENS_ID argument.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, page).commit();
		Host.settle();
		assertTrue(Host.texts(main).contains("Sortie ornithologique aux barthes"));
		// Hosted by MainActivity the page keeps the main footer, unlike inside ENSActivity.
		assertTrue(main.findViewById(R.id.footer).isShown());
	}
}
