/*
 * Runs the launch screen: it starts three ad SDKs and shows a progress dialog while a background
 * task fetches a remote fullscreen house ad. If that fetch yields an app that is not installed, a
 * non-cancelable dialog shows its image and links to its store page; otherwise a random bundled
 * house ad or an SDK interstitial is tried. A five-second timer races the task, and the flags
 * showedFromInternet, dontShowInternet and paused decide which of them may still show a dialog.
 * The screen also fills up to four house-ad slots and sends the open button either to
 * ActivitySmoke or to a one-time rating prompt.
 */
package us.WeltaDex.VirtualCigar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class AccountFirst extends Activity {
	private boolean showedFromInternet = false;
	@Override
	public void onBackPressed() {
		// StartApp gets the back press first, before the default handling finishes the activity.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	/**
	 * Tries ad sources in a fixed order: the Appnext interstitial (only created on API 14+), then
	 * Unity if ready, then StartApp as the last fallback.
	 */
	private void ads() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				// Loads the next interstitial right after showing this one, so a later call can
				// find one ready.
				interstitial_Ad.loadAd();
			} else if (UnityAds.isReady()) {
				UnityAds.show(this);
			} else {
				StartAppAd.showAd(this);
			}
		} else {
			if (UnityAds.isReady()) {
				UnityAds.show(this);
			} else {
				StartAppAd.showAd(this);
			}
		}
	}
	/**
	 * When the "max" preference is unset or true, raises music volume to its maximum before
	 * starting ActivitySmoke; a failure there is ignored so the launch still happens.
	 */
	private void clickedRunApp() {
		if (prefs.getBoolean("max", true)) {
			try {
				AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
						mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			} catch (Exception e) {
			}
		}
		Intent i = new Intent(getApplicationContext(),
				ActivitySmoke.class);
		startActivity(i);
	}
/**
 * Lets anonymous listeners and the inner task reach this activity; the task casts it back to
 * Activity.
 */
private Context context = this;
	/**
	 * IDs handed to the ad SDKs in onCreate.
	 */
	public static final String startapp = "YOUR_STARTAPP_APP_ID";
	public static final String unity = "YOUR_UNITY_GAME_ID";
	public static final String appnext = "YOUR_APPNEXT_PLACEMENT_ID";
	public static final String privacyPolicy="https://text-share.com/view/1e0b16fb";
	boolean askRating = true;
	private ImageView open;
	private SharedPreferences prefs;
	private Interstitial interstitial_Ad;
	private ImageView settings;
	private boolean dontShowInternet = false;
	/**
	 * Parallel to houseIcons: icon i advertises package i, so both arrays must keep the same
	 * length and order.
	 */
	public static final String[] housePackages = new String[] {
		"com.PrimeGames.ChocolateCigarette", "com.PrimeGames.GhostDetector",
		"com.PrimeGames.ClapPhoneFinder", "com.PrimeGames.StunGun", "com.PrimeGames.CatLaser" };
		public static final int[] houseIcons = new int[] {R.drawable.ad4, R.drawable.ad3, R.drawable.ad6, R.drawable.ad5, R.drawable.ad1 };

	/**
	 * Picks one index from 0 to 4; if that app is missing it shows the bundled dialog, otherwise
	 * an SDK ad, and does nothing once onPause has run.
	 */
	private void showOfflineAds() {
		Random rand = new Random();
		int  n = rand.nextInt(houseIcons.length);
		if (!paused) {
		if (!isPackageInstalled(housePackages[n])) {
			showOfflineFullscreen(houseIcons[n],housePackages[n]);
		} else
		{ads();}
	}
	}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// The SDKs are initialised before the timer and task are started, because both can end up
	// calling ads().
	StartAppSDK.init(this, startapp, true);
	StartAppAd.disableSplash();
	UnityAds.initialize(this, unity, null);
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		interstitial_Ad = new Interstitial(this, appnext);
		interstitial_Ad.loadAd();
	}
	 setContentView(R.layout.account_first);

		progress = ProgressDialog.show(this, "Please wait","", true);
		// The task's result arrives on the UI thread through onPostExecute.
		new ShowFullscreenHouseAds().execute("");

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				
				// Runs after five seconds whether or not the task has finished.
				if (!isNetworkAvailable()) {
					Toast.makeText(context, "Turn on the Internet to enjoy all features of the app", Toast.LENGTH_LONG).show();
				}
				try {
					progress.dismiss();
				} catch (Exception e) {}
				// The flag is set after the timer's own ad, so a task that ends later shows no
				// bundled dialog on top of it.
				if (!showedFromInternet) {
					showOfflineAds();
					dontShowInternet = true;
				}
			}
		}, 5000);
	 
	open = findViewById(R.id.r);
	settings = findViewById(R.id.t);
	open.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			// The first tap always opens the app directly; later taps show the rating prompt until
			// "rate" is stored.
			if (prefs.getBoolean("firstOpen", true) == true) {
				clickedRunApp();
			} else {
				if (prefs.getBoolean("rate", false) == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("Rating request")
				.setMessage("Can you help us by giving us a good rating on Google Play?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=" + context.getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
							ads();
						}
						// Stored even when the store link fails, so the prompt is not shown again.
						prefs.edit().putBoolean("rate", true).commit();
					}

				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						clickedRunApp();
					}

				});
				builder.show();
			}
				else {
					clickedRunApp();
				}}
			// Runs on every tap, after the branch has already read the old value.
			prefs.edit().putBoolean("firstOpen", false).commit();
		}
	});
	settings.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
		   Intent i = new Intent(getApplicationContext(),
			SettingsActivity.class);
		startActivity(i);
		}
	});
	
	// Fill up to four house-ad slots with apps that are not installed yet
	int a1 = -1;
	int a2 = -1;
	int a3= -1;
	int a4 = -1;
	// Gives the slots to missing apps in array order: if packages 0 and 2 are installed, a1=1,
	// a2=3, a3=4 and a4 stays -1. With all five missing, index 4 gets no slot.
	for (int i = 0;i<housePackages.length;i++) {
	if (!isPackageInstalled(housePackages[i])){
		if (a1 == -1) {
			a1=i;
		} else {
		if (a2 ==-1) {
			a2=i;
		} else {
		if (a3 ==-1) {
			a3=i;
		} else {
		if (a4 ==-1) {
			a4=i;
		} }
		}
	}
	}}
	// A1 is -1 only when every listed app is installed, so the heading is hidden.
	if (a1 == -1) {
		findViewById(R.id.ads).setVisibility(View.INVISIBLE);
	}
	// Final copy so the listener can capture the slot's index; the same applies to the other three
	// slots.
	final int app1Index = a1;
	if (a1 != -1) {
		ImageView app1 = findViewById(R.id.myads1);
		app1.setImageResource(houseIcons[a1]);
		app1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://details?id=" + housePackages[app1Index]));
					startActivity(intent);
				} catch (Exception e) {
					// Reached when no activity can handle the market URI, so an SDK ad is shown
					// instead.
					ads();
				}
			}
		});
	}
	final int app2Index = a2;
	if (a2 != -1) {
		ImageView app2 = findViewById(R.id.myads2);
		app2.setImageResource(houseIcons[a2]);
		app2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ housePackages[app2Index]));
					startActivity(intent);
				} catch (Exception e) {
					ads();
				}
			}
		});
	}
	final int app3Index = a3;
	if (a3 != -1) {
		ImageView app3 = findViewById(R.id.myads3);
		app3.setImageResource(houseIcons[a3]);
		app3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ housePackages[app3Index]));
					startActivity(intent);
				} catch (Exception e) {
					ads();
				}
			}
		});
	}
	
	final int app4Index = a4;
	if (a4 != -1) {
		ImageView app4 = findViewById(R.id.myads4);
		app4.setImageResource(houseIcons[a4]);
		app4.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ housePackages[app4Index]));
					startActivity(intent);
				} catch (Exception e) {
					ads();
				}
			}
		});
	}
	
	
}

ProgressDialog progress;

private boolean isNetworkAvailable() {
	ConnectivityManager connectivityManager 
    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	// True only for an active network that reports a connection.
	return activeNetworkInfo != null && activeNetworkInfo.isConnected();
}
private boolean paused = false;
@Override
protected void onPause() {
// Read by showOfflineAds and showFullscreen so that no ad dialog is opened after the screen has
// been left.
paused = true;
super.onPause();
}
public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean>  {
	Bitmap bitmap;
	String packageName;
	/**
	 * Same check as the outer method, done through context's package manager.
	 */
	private boolean isPackageInstalled(String packagename) {
	   boolean found = true; 
	   try { 
	      context.getPackageManager().getPackageInfo(packagename, 0); 
	    } catch (NameNotFoundException e) {
	           found = false;
	           } 
	           return found; 
	 } 
	@Override
	protected Boolean doInBackground(String... urls) {
		boolean error = false;
String houseAds = null;
		try {
			// On failure houseAds stays null, so the split below throws, the catch sets error, and
			// the offline path follows.
			houseAds = downloadUrl(new URL("http://houseads.example/ads/fullscreenad.html"));
		} catch (Exception e) {
			error = true;
		}
	
	try {
		// The text before the first '?' is the package id: "a.b?x=1" gives "a.b".
		packageName = houseAds.split("\\?")[0];
		if (!isPackageInstalled(packageName)) {
			if (!((Activity) context).isFinishing()) {
				error = false;
		// The image is only fetched for a package that is not installed, and while the activity is
		// still alive.
		if ((houseAds != null ) && ( !((Activity) context).isFinishing())) bitmap = getBitmapFromURL("http://houseads.example/ads/fullscreenad.jpg");
		// An image that fails to download or decode sends the task to the offline path.
		if (bitmap == null) error = true;
			}
		} else error = true;
		} catch (Exception | Error e) {
			error = true;
		}
		return error;
	}
	public Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        try {
	            return BitmapFactory.decodeStream(input);
	        } finally {
	            input.close();
	            connection.disconnect();
	        }
	    } catch (IOException e) {
	        // A null bitmap makes doInBackground report an error.
	        return null;
	    }
	}

	@Override
	protected void onPostExecute(Boolean error) {
		super.onPostExecute(error);
		
		if (!error) {
			if (!((Activity) context).isFinishing()) showFullscreen(bitmap,packageName);
		} else {
			// A failed fetch falls back to the bundled or SDK ad; the flag keeps the timer from
			// showing a second one.
			showedFromInternet = true;
			if (!((Activity) context).isFinishing()) showOfflineAds();
		}
	}
	/**
	 * Joins the lines with no separator, so a body of "ab\ncd" comes back as "abcd".
	 */
	private String downloadUrl(URL url) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(url.openStream()));
        
        String content="";
        try {
        while(true) { 
            String line = reader.readLine();
            if(line == null) {
            	break;
            } content += line;
        }
        } finally {
        reader.close();
        }
        return content;
	}
}
/**
 * Returns false only when the package manager throws NameNotFoundException for that name.
 */
private boolean isPackageInstalled(String packagename) {
	   boolean found = true; 
	   try { 
	      getPackageManager().getPackageInfo(packagename, 0); 
	    } catch (NameNotFoundException e) {
	           found = false;
	           } 
	           return found; 
	 } 
private void showFullscreen(Bitmap bitmap, final String packageId) {
	try {
		progress.dismiss();
	} catch (Exception e) {}
	// Set even while paused, so the five-second timer will not show a second ad.
	showedFromInternet = true;
	
if (!paused) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	final AlertDialog dialog = builder.create();
	
	 LayoutInflater inflater = getLayoutInflater();
	 View dialogLayout = inflater.inflate(R.layout.full_ad, null);         
	
	dialog.setView(dialogLayout);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Non-cancelable, so only a tap on the image or on the close view dismisses it.
	dialog.setCancelable(false);
	dialog.show();
	
	// The views inside the dialog are looked up after show(), once the dialog has built its
	// content.
	ImageView image = dialog.findViewById(R.id.full);
	image.setImageBitmap(bitmap);
	
	
	image.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=" + packageId));
				startActivity(intent);
			} catch (Exception e) {
				ads();
			}
			dialog.dismiss();
		}
	});
	
	 ImageView close = dialog.findViewById(R.id.clos);
	close.setOnClickListener(new OnClickListener() {
		
		public void onClick(View arg0) {
			dialog.dismiss();
			
		}
	});
	
	
	
	
} }

/**
 * imageResource is a drawable resource id from houseIcons, and the dialog reuses the
 * full_ad layout used by showFullscreen.
 */
private void showOfflineFullscreen(int imageResource, final String packageId) {
	if (!dontShowInternet) {
		try {
			progress.dismiss();
		} catch (Exception e) {}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		
		 LayoutInflater inflater = getLayoutInflater();
		 View dialogLayout = inflater.inflate(R.layout.full_ad, null);         
		
		dialog.setView(dialogLayout);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.show();
		
		ImageView image = dialog.findViewById(R.id.full);
		
		image.setImageResource(imageResource);

		image.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://details?id=" + packageId));
					startActivity(intent);
				} catch (Exception e) {
					ads();
				}
				dialog.dismiss();
			}
		});
		
		 ImageView close = dialog.findViewById(R.id.clos);
		close.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
	}}
}
