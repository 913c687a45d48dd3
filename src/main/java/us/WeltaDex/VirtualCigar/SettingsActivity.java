/*
 * Settings screen for the two preferences that ActivitySmoke reads on creation, "fast" for blowing
 * burn speed and "smoke" for particle count, saved to the package-named SharedPreferences. Each
 * toggle first shows an interstitial through ads(), then commits the new value. It also lists up
 * to four entries from AccountFirst.housePackages that are not installed, using the same index
 * into AccountFirst.houseIcons, and opens each one's store page on tap. The gear image closes the
 * screen.
 */
package us.WeltaDex.VirtualCigar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

public class SettingsActivity extends Activity {
	// ===========================================================
	// Fields
	// ===========================================================

	private Context context = this;

	private CheckBox checkBox1;
	private Interstitial interstitial_Ad;
	private ImageView settings;

	/**
	 * Fallback order: the Appnext interstitial when loaded, reloading it for next time, else Unity
	 * Ads when ready, else StartApp; below API 14 no interstitial exists, so Appnext is skipped.
	 */
	private void ads() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else if (UnityAds.isReady())
				UnityAds.show(this);
			else
				StartAppAd.showAd(this);
		} else if(UnityAds.isReady())
			UnityAds.show(this);
		else
			StartAppAd.showAd(this);
	}

	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig().setTheme(SplashConfig.Theme.BLAZE));

		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", null);
		
		// The Appnext interstitial is only created on API 14+, matching the version check in
		// ads().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
			
			interstitial_Ad.loadAd();
		}

		setContentView(R.layout.options);

		checkBox1 = findViewById(R.id.checkBox1);
		// Checkbox states are seeded from stored values with false as default, the same defaults
		// ActivitySmoke uses.
		checkBox1.setChecked(prefs.getBoolean("fast", false));
		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ads();
						// commit() writes synchronously, so the value is stored before
						// ActivitySmoke next reads it.
						prefs.edit().putBoolean("fast", isChecked).commit();
					}
				});

		CheckBox checkBox2 = findViewById(R.id.checkBox2);
		checkBox2.setChecked(prefs.getBoolean("smoke", false));
		checkBox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ads();
						prefs.edit().putBoolean("smoke", isChecked).commit();
					}
				});

		settings = findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Collects the first four indices whose packages are missing, in array order; later
		// missing ones are ignored, and unused slots stay -1 so their views keep layout defaults.
		int a1 = -1, a2 = -1, a3 = -1, a4 = -1;
		for (int i = 0; i < AccountFirst.housePackages.length; i++)
			if (!isPackageInstalled(AccountFirst.housePackages[i])) {
				if (a1 == -1)
					a1 = i;
				else if (a2 == -1)
					a2 = i;
				else if (a3 == -1)
					a3 = i;
				else if (a4 == -1)
					a4 = i;
			}
		

		// When every house package is installed, the heading view is hidden.
		if (a1 == -1) findViewById(R.id.aaa).setVisibility(View.INVISIBLE);
		
		if (a1 != -1) {
			int app1Index = a1;
			ImageView app1 = findViewById(R.id.app1);
			app1.setImageResource(AccountFirst.houseIcons[a1]);
			app1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Copying the index into app1Index gives the listener an effectively final
						// value; when no app can open the market link, an ad is shown instead.
						intent.setData(Uri.parse("market://details?id="
								+ AccountFirst.housePackages[app1Index]));
						startActivity(intent);
					} catch (Exception e) {
						ads();
					}
				}
			});
		}
		if (a2 != -1) {
			int app2Index = a2;
			ImageView app2 = findViewById(R.id.app2);
			app2.setImageResource(AccountFirst.houseIcons[a2]);
			app2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ AccountFirst.housePackages[app2Index]));
						startActivity(intent);
					} catch (Exception e) {
						ads();
					}
				}
			});
		}
		if (a3 != -1) {
			int app3Index = a3;
			ImageView app3 = findViewById(R.id.app3);
			app3.setImageResource(AccountFirst.houseIcons[a3]);
			app3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ AccountFirst.housePackages[app3Index]));
						startActivity(intent);
					} catch (Exception e) {
						ads();
					}
				}
			});
		}
		if (a4 != -1) {
			int app4Index = a4;
			ImageView app4 = findViewById(R.id.app4);
			app4.setImageResource(AccountFirst.houseIcons[a4]);
			app4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ AccountFirst.housePackages[app4Index]));
						startActivity(intent);
					} catch (Exception e) {
						ads();
					}
				}
			});
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for packages not installed, which leaves found
	 * false.
	 */
	private boolean isPackageInstalled(String packagename) {
		boolean found = false;
		try {
			getPackageManager().getPackageInfo(packagename, 0);
			found = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return found;
	}
}
