/*
 * Drives the app from its splash screen to the main screen as a user would. It answers the push
 * question from nature64.push and closes the tutorial if it appears. Each screen passes through
 * show(). RunApplication restores the previous run's data and media folders before the app starts.
 * run() copies them back after closing the database, so state carries from one run to the next
 * through the RUN folder.
 */
package fr.cg64.nature64;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cg64.nature64.ui.activities.MainActivity;
import fr.cg64.nature64.ui.activities.SplashActivity;
import fr.cg64.nature64.ui.activities.TutorialActivity;

/**
 * Starts the app as a user does, under Robolectric as its host, against the web-service
 * replacement: mvn -q test -Dtest=Launcher [-Dnature64.push=yes|no] [-Dnature64.run=target/run].
 * Prints each screen's texts and writes its PNG under target/screens/. The app's data folder is
 * kept in nature64.run, so a second run takes the later-launch path.
 */
@RunWith(HostRunner.class)
@Config(application = Launcher.RunApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Defaults to target/run, relative to the working directory.
	 */
	private static final Path RUN = Paths.get(System.getProperty("nature64.run", "target/run"));

	/** The app, with the data folder of the previous run put back first */
	public static class RunApplication extends Nature64Application {
		@Override
		public void onCreate() {
			// The copies come before super.onCreate so the app opens the earlier database and
			// files instead of creating fresh ones. On a first run neither folder exists, and copy
			// returns without doing anything.
			copy(RUN.resolve("data"), getDataDir().toPath());
			copy(RUN.resolve("media"), Paths.get(MEDIA_FOLDER));
			super.onCreate();
		}
	}

	/**
	 * Counts screens for the two-digit prefix, so the files sort in the order shown:
	 * 01-SplashActivity, 02-….
	 */
	private int mScreen;

	@Test
	public void run() throws IOException {
		Host.boot();
		Activity screen = Host.launch(SplashActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		show(screen);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		if (question != null && question.isShowing()) {
			// Any value other than exactly "yes" answers no; when unset the answer is yes.
			boolean yes = "yes".equals(System.getProperty("nature64.push", "yes"));
			System.out.println("> answering " + (yes ? "yes" : "no"));
			question.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.settle();
		}
		// The assignment in the condition means the loop stops at the main screen or when no
		// activity was started, in which case screen ends as null.
		while (!(screen instanceof MainActivity) && (screen = Host.follow()) != null) {
			show(screen);
			if (screen instanceof TutorialActivity) {
				System.out.println("> closing the tutorial");
				((TutorialActivity) screen).onCloseClick(null);
				Host.settle();
			}
		}
		// Closed before copying so the database file is not being written while the data folder is
		// copied.
		Nature64Application.db.close();
		copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), RUN.resolve("data"));
		copy(Paths.get(Nature64Application.MEDIA_FOLDER), RUN.resolve("media"));
	}

	private void show(Activity activity) throws IOException {
		String name = String.format("%02d-%s", ++mScreen, activity.getClass().getSimpleName());
		File png = new File("target/screens", name + ".png");
		Host.screenshot(activity, png);
		System.out.println("=== " + name + " (" + png + ")" + Host.texts(activity).replace("\n", "\n    "));
	}

	/**
	 * Files.walk lists a directory before its contents, so each folder exists before its files are
	 * copied into it. Existing files are replaced, files found only under to are left alone, and a
	 * missing source does nothing. An IOException aborts the run as an IllegalStateException.
	 */
	private static void copy(Path from, Path to) {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Mirrors the file's path relative to from under to.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
