/*
 * Robolectric tests of SettingsActivity. Its two checkboxes show and store the "fast" and "smoke"
 * preferences that ActivitySmoke reads, and each click asks for one ad. The gear view closes the
 * screen. Its app slots show the house icons of apps that are not installed, link to their store
 * pages, and are hidden once every house app is installed.
 */
package us.WeltaDex.VirtualCigar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

	private SettingsActivity launch() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void checkboxesShowAndStoreThePreferences() {
		// "smoke" is preset to true and "fast" is left unset, so only the second box should start
		// checked.
		prefs.edit().putBoolean("smoke", true).commit();
		SettingsActivity activity = launch();
		CheckBox fast = activity.findViewById(R.id.checkBox1);
		CheckBox smoke = activity.findViewById(R.id.checkBox2);
		assertFalse(fast.isChecked());
		assertTrue(smoke.isChecked());

		smoke.performClick();
		assertFalse(prefs.getBoolean("smoke", true));
		fast.performClick();
		assertTrue(prefs.getBoolean("fast", false));
		// Two checkbox clicks produced two ad requests.
		assertEquals(2, ShadowLog.getLogsForTag("StartAppAd").size());
		// A newly created ActivitySmoke reads the "fast" value stored by the click and burns at
		// 0.5.
		assertEquals(0.5, Robolectric.buildActivity(ActivitySmoke.class).create().get().BURNING_SPEED_WHEN_BLOWING, 1e-6);
	}

	@Test
	public void gearClosesTheScreen() {
		SettingsActivity activity = launch();
		activity.findViewById(R.id.settings).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slotsShowMissingAppsAndOpenTheirStorePages() {
		SettingsActivity activity = launch();
		int[] slots = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};
		for (int i = 0; i < slots.length; i++)
			assertEquals(AccountFirst.houseIcons[i],
					shadowOf(((ImageView) activity.findViewById(slots[i])).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.app4).performClick();
		assertEquals("market://details?id=com.PrimeGames.StunGun",
				shadowOf(activity).getNextStartedActivity().getDataString());

		for (String name : AccountFirst.housePackages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Once every house package is installed, a new launch hides the container aaa.
		assertEquals(View.INVISIBLE, launch().findViewById(R.id.aaa).getVisibility());
	}
}
