/*
 * Checks the form invitation shown when the main screen opens and the exit confirmation on back.
 * Yes asks for FormActivity with the survey page URL, No only closes the dialog, and either way
 * launching MainActivity again must show no new invitation. MainScreen.open is used rather than
 * openQuietly where the invitation itself is under test.
 */
package fr.cg64.nature64.ui;

import static fr.cg64.nature64.ui.MainScreen.dialog;
import static fr.cg64.nature64.ui.MainScreen.press;
import static fr.cg64.nature64.ui.MainScreen.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import fr.cg64.nature64.Host;
import fr.cg64.nature64.HostRunner;
import fr.cg64.nature64.ui.activities.FormActivity;
import fr.cg64.nature64.ui.activities.MainActivity;

@RunWith(HostRunner.class)
public class MainScreenTest {

	@Test
	public void theFormInvitationOpensTheFormPageOnYesAndIsNotOfferedAgain() {
		MainScreen.open();
		assertEquals("Votre avis", shadowOf(dialog()).getTitle());
		assertEquals("Voulez-vous répondre à un court questionnaire ?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent form = started();
		assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
		assertTrue(form.getStringExtra(FormActivity.EXTRA_URL).endsWith("/files/pages/enquete.html"));
		assertNotOfferedAgain();
	}

	@Test
	public void noJustClosesTheFormInvitation() {
		MainScreen.open();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertNull(started());
		assertNotOfferedAgain();
	}

	@Test
	public void theBackKeyAsksBeforeLeaving() {
		MainActivity main = MainScreen.openQuietly();
		// Back shows a quit confirmation; No keeps the activity running, and Yes on a second back
		// finishes it.
		main.onBackPressed();
		assertEquals("Voulez-vous quitter l'application ?", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Relaunches the main screen and checks the latest alert dialog is still the same invitation
	 * object, so no new one was shown.
	 */
	private static void assertNotOfferedAgain() {
		AlertDialog invitation = dialog();
		Host.launch(MainActivity.class, null);
		assertEquals(invitation, dialog());
	}
}
