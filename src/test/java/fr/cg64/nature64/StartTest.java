package fr.cg64.nature64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cg64.nature64.ui.activities.SplashActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;

@RunWith(HostRunner.class)
public class StartTest {

	@Before
	public void boot() {
		Host.boot();
	}

	@Test
	public void firstLaunchAsksForPushSyncsThenOpensTheTutorial() {
		SplashActivity splash = Host.launch(SplashActivity.class, null);
		assertTrue(Host.texts(splash).contains("Version 1.0"));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		Activity next = Host.follow();
		assertEquals(TutorialActivity.class, next.getClass());
	}
}
