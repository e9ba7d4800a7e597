package fr.cg64.nature64;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.androidquery.callback.AbstractAjaxCallback;

/**
 * What the system does while the app runs, which Robolectric leaves to its caller: background
 * work, the services the app starts, time passing, and the activities it opens.
 */
public final class Host {

	private static final AtomicInteger BUSY = new AtomicInteger();
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	/** AQuery's fetches (images, files), counted as busy from the moment they are asked for */
	private static final ExecutorService FETCHES = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>()) {
		@Override
		public void execute(Runnable command) {
			super.execute(tracked(command));
		}
	};

	/** The command, counted as busy from now until it has run */
	private static Runnable tracked(Runnable command) {
		BUSY.incrementAndGet();
		return () -> {
			try {
				command.run();
			} finally {
				BUSY.decrementAndGet();
			}
		};
	}

	/**
	 * The device's part: an id, AsyncTasks on one worker, as the platform's serial executor,
	 * AQuery's fetches on tracked workers, one shared storage for the process, the one the app took
	 * its MEDIA_FOLDER from, and a new process: no local broadcast receivers left from an earlier test
	 */
	public static void boot() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(Nature64Application.MEDIA_FOLDER, "../../../..").normalize());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		ShadowPausedAsyncTask.overrideExecutor(command -> WORKER.execute(tracked(command)));
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "fetchExe", FETCHES);
	}

	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity the app last asked for, or gives null */
	public static Activity follow() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, the started services and the background work until all is quiet;
	 * delayed tasks are run as their time comes, up to a minute of the app's time.
	 */
	public static void settle() {
		settle(60000);
	}

	/** As settle(), letting at most timeLeft ms of the app's time pass */
	public static void settle(long timeLeft) {
		ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < deadline) {
			boolean busy = BUSY.get() > 0;
			if (!main.isIdle()) {
				main.idle();
				busy = true;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				runService(service);
				busy = true;
			}
			if (!busy && quiet >= 5 && main.getNextScheduledTaskTime().toMillis() > 0) {
				long wait = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
				if (wait <= timeLeft) {
					timeLeft -= Math.max(wait, 0);
					main.runToNextTask();
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			SystemClock.sleep(0);
			try {
				Thread.sleep(busy ? 2 : 30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** An IntentService handles its intent on a worker of its own, then stops */
	public static void runService(Intent intent) {
		try {
			Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent).create();
			Service service = controller.get();
			if (service instanceof IntentService) {
				Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
						ClassParameter.from(Intent.class, intent)));
				worker.start();
				worker.join(60000);
				controller.destroy();
			} else {
				controller.startCommand(0, 1);
			}
		} catch (ClassNotFoundException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a user sees on the activity, then on the dialog shown over it */
	public static String texts(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append("\n[dialog]");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('\n').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A PNG of the activity with its dialog on top */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The platform's zoom buttons, built for real: Robolectric's own shadow skips the constructor
	 * and leaves the controls null (MapView sets their speed)
	 */
	@Implements(ZoomButtonsController.class)
	public static class RealZoomButtonsController {
	}

	/**
	 * The app's external files folder where the platform puts it, in the shared storage
	 * (Android/data/PACKAGE/files): Robolectric's own is in another folder
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class DeviceStorage extends ShadowContextImpl {
		@Implementation
		@Override
		protected File getExternalFilesDir(String type) {
			File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/files" + (type == null ? "" : "/" + type));
			dir.mkdirs();
			return dir;
		}
	}

	private Host() {
	}
}
