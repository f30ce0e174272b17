/*
 * Holds the launch helpers other tests share, plus a runnable start test. launch wires
 * FirstLaunchService's binder into the shadow application, builds the launcher activity, creates
 * the service only if the launcher started it, then waits for the activity the launcher moves to
 * and builds that. idleUntil polls the main looper under a 30-second limit so work on other
 * threads can finish. start installs the device data, launches, waits for list rows, prints them,
 * and renders the window into a PNG file.
 */
package com.norreren.android.contactsultra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norreren.android.contactsultra.activities.FacadeActivity;
import com.norreren.android.contactsultra.services.FirstLaunchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B -q test -Dtest=StartApp): runs the app in its host as a user launches it, with the device data of
 * device.sql. The runner plays the host's part for the started and bound FirstLaunchService, then
 * prints what the contact list shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** Runs the main looper until the condition holds, letting background work go on meanwhile. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The deadline uses nanoTime, which never runs backwards as wall time can.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (true) {
			// The looper is idled before each check so posted work runs first; the 10 ms sleep
			// lets other threads progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/**
	 * Launches the launcher activity and follows it to the activity it starts, which it returns.
	 * As the host, the runner creates FirstLaunchService when it is started and connects its binder.
	 */
	public static Activity launch() throws InterruptedException {
		Intent serviceIntent = new Intent(RuntimeEnvironment.getApplication(), FirstLaunchService.class);
		// Built but not yet created; onBind on this instance supplies the binder the host hands to
		// bindService callers.
		ServiceController<FirstLaunchService> service = Robolectric.buildService(FirstLaunchService.class, serviceIntent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				serviceIntent.getComponent(), service.get().onBind(serviceIntent));
		Activity facade = Robolectric.buildActivity(FacadeActivity.class).setup().get();
		// A queued started service means the launcher took the first-launch path.
		// getNextStartedService also removes it, and only then does create run onCreate; on a
		// later launch the service stays uncreated.
		if (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
			service.create();
		// peek leaves the intent in the queue for the get that follows.
		idleUntil(() -> shadowOf(facade).peekNextStartedActivity() != null);
		Intent next = shadowOf(facade).getNextStartedActivity();
		// The class is resolved from the intent's component name and built with that same intent,
		// so its extras reach the next activity.
		return Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void start() throws Exception {
		DeviceData.install(RuntimeEnvironment.getApplication());
		Activity activity = launch();
		ListView list = activity.findViewById(android.R.id.list);
		// The list fills asynchronously, so the test waits until the adapter has at least one row.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		System.out.println(activity.getClass().getSimpleName() + " shows " + list.getAdapter().getCount() + " contacts:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter, with no recycled view passed in.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + text(row, R.id.list_item_titleTextView) + " | " + text(row, R.id.list_item_dateTextView)
					+ " | " + text(row, R.id.list_item_subject));
		}
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode lets draw produce real pixels. The bitmap takes the decor view's
		// laid-out size, and createBitmap throws if either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	static String text(View row, int id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}
}
