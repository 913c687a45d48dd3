/*
 * The README's start command: starts the house-ad stand-in on 127.0.0.1, launches the manifest's
 * launcher activity under Robolectric (the app's host here) and reports what the screen shows.
 */
package us.WeltaDex.VirtualCigar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import houseads.HouseAdServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Started before launch so that the fetch made during setup finds it on the proxy port.
		HouseAdServer server = new HouseAdServer(Paths.get("stubs/houseads"));
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The activity class comes from the manifest's launcher entry rather than being named
			// in code.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent()
					.getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("Started " + activity.getLocalClassName());
			// Polls for up to 200 × 50 ms, or 10 s, while the progress dialog is still the latest.
			// The sleep gives the background fetch time to run, and each idle delivers whatever it
			// posted to the main looper.
			for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Dialog ad = ShadowDialog.getLatestDialog();
			System.out.println("House ad dialog showing: " + ad.isShowing() + ", image "
					+ ((ImageView) ad.findViewById(R.id.full)).getDrawable());
		} finally {
			// Stopping in finally frees the port even when the launch throws.
			server.stop();
		}
	}
}
