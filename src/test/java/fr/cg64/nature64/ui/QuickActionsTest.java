/*
 * Exercises the main screen's quick-action grid. It covers sharing by mail or on Facebook, the
 * credits screen and its links, the tutorial, the push registration, and the newsletter form's
 * answers. action opens the grid and taps the cell whose text matches a title. signUp chains that
 * with the form and waits for the answer dialog. Both tests lean on MainScreen's click, dialog,
 * press and started helpers.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.click;
import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static fr.cg64.nature64.ui.MainScreen.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.c2dm.C2DMessaging;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.R;
import fr.cg64.nature64.ui.activities.CreditsActivity;
import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;

@RunWith(HostRunner.class)
public class QuickActionsTest {

	@Test
	public void theGridSharesShowsTheCreditsAndTheTutorialAndStartsThePushRegistration() {
		MainActivity main = MainScreen.openQuietly();
		action(main, "Partager");
		// The share action opens a dialog titled for the app rather than for a site.
		assertEquals("Partager l'application", shadowOf(dialog()).getTitle());
		// Item 1 is mail: the chooser wraps an ACTION_SEND intent whose subject is the app's
		// tagline.
		shadowOf(dialog()).clickOnItem(1);
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Nature 64, les espaces naturels des Pyrénées-Atlantiques", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		action(main, "Partager");
		shadowOf(dialog()).clickOnItem(0);
		// Item 0 is Facebook: the last shared content carries the same tagline.
		assertTrue(ShareDialog.getSharedContents().get(ShareDialog.getSharedContents().size() - 1).toString()
				.contains("Nature 64, les espaces naturels des Pyrénées-Atlantiques"));

		action(main, "Crédits");
		Activity credits = Host.follow();
		assertTrue(credits instanceof CreditsActivity);
		// The credits show the device identifier set up for the tests.
		assertTrue(Host.texts(credits).contains("Identifiant de l'appareil : a1b2c3d4e5f60789"));
		String[] links = { "Conseil général des Pyrénées-Atlantiques", "Partenaire numérique", "Réalisation de l'application" };
		String[] sites = { "http://www.council.example/", "http://www.digital-partner.example/", "http://www.studio.example/" };
		// The two arrays pair by index: each credits link starts a view intent whose data is its
		// site.
		for (int i = 0; i < links.length; i++) {
			click(MainScreen.withText(credits, links[i]).get(0));
			assertEquals(sites[i], started().getDataString());
		}
		click(MainScreen.withText(credits, "Fermer").get(0));
		// "Fermer" finishes the credits screen.
		assertTrue(credits.isFinishing());

		action(main, "Tutoriel");
		assertEquals(TutorialActivity.class.getName(), started().getComponent().getClassName());
		action(main, "Alertes");
		assertFalse(C2DMessaging.getRegistrationId(main).isEmpty()); // registering: the push tests follow it
	}

	@Test
	public void theNewsletterSignsUpOrSaysWhyNot() throws IOException {
		MainActivity main = MainScreen.openQuietly();
		// The first address is accepted, the second is answered as a failed sign-up, and an empty
		// one is rejected before any request.
		assertEquals("Votre inscription est enregistrée.", signUp(main, "marie@exemple.fr"));
		assertEquals("L'inscription a échoué. Réessayez plus tard.", signUp(main, "marie@exemple.f"));
		assertEquals("Saisissez une adresse e-mail valide.", signUp(main, ""));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", ((EditText) dialog().findViewById(R.id.email)).getText().toString()); // back to the form

		int closed;
		// Port 0 asks the system for a free port; closing the socket at the try's end leaves a
		// port no one listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Ion.getDefault(main).configure().proxy("127.0.0.1", closed); // the network is gone
		try {
			assertEquals("Connexion impossible. Vérifiez votre accès au réseau.", signUp(main, "marie@exemple.fr"));
		} finally {
			// The proxy is removed even if the assertion fails, since the Ion instance is shared
			// with later code.
			Ion.getDefault(main).configure().disableProxy();
		}
	}

	private static void action(MainActivity main, String title) {
		// The header's right button opens the grid, whose content is rows of TextView cells.
		click(main.findViewById(R.id.header_right_button));
		ViewGroup grid = (ViewGroup) main.getHeader().getQuickActionGrid().getContentView();
		// Scans each row's cells in order and clicks the first one whose text equals the title; no
		// match fails with the title.
		for (int row = 0; row < grid.getChildCount(); row++) {
			for (int i = 0; i < ((ViewGroup) grid.getChildAt(row)).getChildCount(); i++) {
				TextView action = (TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(i);
				if (action.getText().toString().equals(title)) {
					click(action);
					return;
				}
			}
		}
		throw new AssertionError("no action " + title);
	}

	/** The newsletter action, the address typed, "S'inscrire": the message the app answers */
	private static String signUp(MainActivity main, String email) {
		action(main, "Lettre d'info");
		// The form is kept so the loop can tell when another dialog replaces it.
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.email)).setText(email);
		press(AlertDialog.BUTTON_POSITIVE);
		// Settles until the answer dialog replaces the form, at most 50 rounds, so a missing
		// answer cannot loop forever.
		for (int i = 0; i < 50 && dialog() == form; i++) {
			Host.settle(); // Ion answers on its own threads
		}
		// The answer dialog's message is what the test compares.
		return shadowOf(dialog()).getMessage().toString();
	}
}
