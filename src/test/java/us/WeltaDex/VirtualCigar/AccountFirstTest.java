/*
 * Robolectric tests of the AccountFirst launch screen. They cover the progress dialog and the four
 * ad slots for apps that are not installed, and the fullscreen house ad, fetched from a local
 * HouseAdServer or taken from bundled icons when the fetch fails. They also cover the offline
 * timer, the buttons that open ActivitySmoke and SettingsActivity, the rating prompt, and back
 * presses. The house-ad fetch is held unless a test launches through launchAndFetch(), which runs
 * the fetch inline and then idles the main looper so its result is on screen. Tests read back the
 * package-named preferences file and count ad requests through the StartAppAd log tag.
 */
package us.WeltaDex.VirtualCigar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import houseads.HouseAdServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFirstTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same file the rating answer is read back from as the boolean "rate", so writes the
	 * activity makes show up here.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	/**
	 * Set only by tests that need the fetch to succeed; stopServer frees its port again after the
	 * test.
	 */
	private HouseAdServer server;

	@Before
	public void holdTheHouseAdTask() {
		// The house-ad fetch is held back unless a test launches through launchAndFetch().
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
	}

	@After
	public void stopServer() {
		// Null when the test never started a server.
		if (server != null)
			server.stop();
	}

	private AccountFirst launch() {
		// setup() takes the activity through create, start and resume, so its dialogs and views
		// exist on return.
		return Robolectric.buildActivity(AccountFirst.class).setup().get();
	}

	/** Launches with the fetch run to its end on this thread. */
	private AccountFirst launchAndFetch() {
		// Runnable::run executes the queued background work inline on this thread during setup;
		// the idle below then delivers what it posted to the main looper, so the house-ad dialog
		// is showing by the time this returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AccountFirst activity = launch();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			// A bare PackageInfo is enough for the shadow package manager to report the name as
			// installed.
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	private static int iconOf(ImageView view) {
		// Gives the resource id the drawable was made from, so tests can compare it against
		// R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static int adsAskedFor() {
		// The StartAppAd stub logs one line under this tag for each showAd call, so this is the
		// number of ads asked for so far.
		return ShadowLog.getLogsForTag("StartAppAd").size();
	}

	@Test
	public void launchShowsProgressAndSlotsOfMissingApps() {
		install("com.PrimeGames.GhostDetector");
		AccountFirst activity = launch();
		// The progress dialog is still the latest one because the held fetch never opens a house
		// ad.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertEquals("Please wait", shadowOf((AlertDialog) progress).getTitle());
		int[] slots = {R.id.myads1, R.id.myads2, R.id.myads3, R.id.myads4};
		// With only GhostDetector installed, the slots show these four drawables in this order.
		int[] expected = {R.drawable.ad4, R.drawable.ad6, R.drawable.ad5, R.drawable.ad1};
		for (int i = 0; i < slots.length; i++)
			assertEquals(expected[i], iconOf(activity.findViewById(slots[i])));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ads).getVisibility());

		install(AccountFirst.housePackages);
		// A second launch in the same test sees all house apps installed and hides the slot
		// container.
		assertEquals(View.INVISIBLE, launch().findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void onlineHouseAdOpensItsStorePageOrCloses() throws Exception {
		// Listens on the JVM's proxy port, so the activity's fetch reaches it and is served the
		// files in stubs/houseads.
		server = new HouseAdServer(Paths.get("stubs/houseads"));
		AccountFirst activity = launchAndFetch();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		// A width of 480 shows the dialog holds the decoded image from the server rather than a
		// bundled icon.
		assertEquals(480, ((BitmapDrawable) ((ImageView) ad.findViewById(R.id.full)).getDrawable()).getBitmap().getWidth());
		// Clicking the image opens the served app's store page and dismisses the ad.
		ad.findViewById(R.id.full).performClick();
		assertEquals("market://details?id=com.PrimeGames.StunGun",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(ad.isShowing());

		// The server is still running, so this launch shows the online ad again.
		launchAndFetch();
		ad = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the view clos dismisses the ad.
		ad.findViewById(R.id.clos).performClick();
		assertFalse(ad.isShowing());

		// With every house app installed, the offline path can only ask for an SDK ad.
		install(AccountFirst.housePackages);
		// Earlier launches in this test may already have logged, so only the increase is checked.
		int asked = adsAskedFor();
		launchAndFetch();
		assertEquals(asked + 1, adsAskedFor());
	}

	@Test
	public void failedFetchShowsABundledHouseAd() {
		// No server is listening, so the fetch fails and a bundled icon is shown instead.
		AccountFirst activity = launchAndFetch();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		int icon = iconOf(ad.findViewById(R.id.full));
		// Finds the shown icon's index in houseIcons; the store link checked below uses the same
		// index in housePackages, so the two arrays must stay in step.
		int index = Arrays.stream(AccountFirst.houseIcons).boxed().toList().indexOf(icon);
		ad.findViewById(R.id.full).performClick();
		assertEquals("market://details?id=" + AccountFirst.housePackages[index],
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void timerDismissesProgressAndWarnsWhenOffline() {
		// A null active network makes the activity treat the device as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Advancing the main looper's clock by five seconds runs the timer's posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(progress.isShowing());
		assertEquals("Turn on the Internet to enjoy all features of the app", ShadowToast.getTextOfLatestToast());
		// The timer's offline path opens a bundled house ad of its own.
		assertNotSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void openButtonRaisesVolumeThenAsksForRating() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Volume starts at 1, so raising it to the maximum can be observed.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		AccountFirst activity = launch();
		// The first click of view r raises the music volume and starts ActivitySmoke without
		// asking for a rating.
		activity.findViewById(R.id.r).performClick();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ActivitySmoke.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The second click asks for a rating instead; the negative button still goes on to
		// ActivitySmoke once the looper is idled.
		activity.findViewById(R.id.r).performClick();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rating request", shadowOf(rating).getTitle());
		rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivitySmoke.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.r).performClick();
		// The positive button opens this app's store page and stores "rate" as true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=us.WeltaDex.VirtualCigar", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("rate", false));

		// Once "rate" is stored, the click starts ActivitySmoke again with no prompt.
		activity.findViewById(R.id.r).performClick();
		assertEquals(ActivitySmoke.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsButtonOpensSettings() {
		AccountFirst activity = launch();
		activity.findViewById(R.id.t).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slotOpensStorePageOrFallsBackToAnAd() {
		AccountFirst activity = launch();
		activity.findViewById(R.id.myads2).performClick();
		// Nothing is installed here, so the second slot links to GhostDetector.
		assertEquals("market://details?id=com.PrimeGames.GhostDetector", shadowOf(activity).getNextStartedActivity().getDataString());

		// Makes startActivity throw when no activity can handle the intent; no store app is
		// registered, so the click falls back to asking for one ad.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.myads2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, adsAskedFor());
	}

	@Test
	public void backPressFinishesEachScreen() {
		AccountFirst first = launch();
		first.onBackPressed();
		assertTrue(first.isFinishing());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// ActivitySmoke is only created here; create() is enough for onBackPressed to finish it.
		ActivitySmoke smoke = Robolectric.buildActivity(ActivitySmoke.class).create().get();
		smoke.onBackPressed();
		assertTrue(smoke.isFinishing());
	}
}
