/*
 * Shows a full-screen burning cigarette whose burn advances faster while the microphone picks up
 * loud sound, and closes the screen once enough of it has burned. onCreate reads the "fast" and
 * "smoke" preferences, measures the display, sets up a smoke particle emitter and an orientation
 * listener that tilts the smoke. CigaretteView runs a render thread that draws each frame, samples
 * SoundMeter's amplitude and raises burnedCigaretteInProcentages. A separate watcher thread polls
 * that percentage and calls finish() when it nears BURN_UNTIL_PROC. The static particleSystem is
 * shared so the view can move the emit point to the glowing tip.
 */
package us.WeltaDex.VirtualCigar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class ActivitySmoke extends Activity {
	// ===========================================================
	// Fields
	// ===========================================================

	Context context = this;

	SharedPreferences prefs;

	Activity activity = this;

	int measuredWidth = 1080,measuredHeight = 1920;

	/**
	 * Percent added per frame while blowing; onCreate always overwrites this default with 0.5 when
	 * "fast" is set and 0.2 otherwise.
	 */
	public double BURNING_SPEED_WHEN_BLOWING = 0.6;
	
	boolean isSmoke = true;
	
	boolean showAds = false;

	/**
	 * Static so the watcher thread, the lifecycle callbacks and the render code all reach the
	 * single view built in onCreate.
	 */
	private static CigaretteView myLightingCigarette;

	
	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
		        new SplashConfig()
		                .setTheme(SplashConfig.Theme.BLAZE)
		                );
		
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		int smokeAmount = 90;
		// Particle capacity: 90 normally, 210 with the "smoke" preference; it also sets the emit
		// rate below (90/30 = 3 or 210/30 = 7 per second).
		if ( prefs.getBoolean("smoke", false)) smokeAmount = 210;

		if ( prefs.getBoolean("fast", false)) BURNING_SPEED_WHEN_BLOWING = 0.5;
		else BURNING_SPEED_WHEN_BLOWING = 0.2f;
		
		// Must be set before CigaretteView is constructed, because its constructor and
		// initializateDrawablesAndParameters branch on it.
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		myLightingCigarette = new CigaretteView(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		showAds = !getIntent().getBooleanExtra("splash", false); 

		setContentView(myLightingCigarette);

		Toast.makeText(getApplicationContext(),
				"Blow air on microphone on the bottom of your phone", Toast.LENGTH_LONG)
				.show();

		
		
		WindowManager w = getWindowManager();
		// Display.getSize exists from API 13; older versions fall back to getWidth/getHeight, and
		// the results size the cigarette and the background rectangle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			w.getDefaultDisplay().getSize(size);
			measuredWidth = size.x;
			measuredHeight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			measuredWidth = d.getWidth();
			measuredHeight = d.getHeight();
		}
		
		// Polls every 200 ms and finishes the activity once the integer burn percent reaches
		// BURN_UNTIL_PROC - 1, e.g. 44 when the limit is 45.
		checkingIfSmokedThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while((( myLightingCigarette.getBURN_UNTIL_PROC() - 1) > myLightingCigarette
						.getBurnedCigaretteInProcentages())) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				
				finish();
			}
		});

		if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB  && isSmoke == true) {
			// Setting particle modifiers for the smoke
			particleSystem = new ParticleSystem(this, smokeAmount, R.drawable.a, 29500);
			// Emission starts at (-5000, -5000), off screen, until setParticleSystem moves it to
			// the tip; particles fade in over 300 ms, fade to alpha 20 by 12 s and grow from 0.04
			// to 1.2 scale by 13 s.
			particleSystem.setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f)
					.setAcceleration(0.0000003f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(0, 255, 0, 300))
					.addModifier(new AlphaModifier(255, 20, 300, 12000))
					.addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000))
					.emit(-5000, -5000, smokeAmount / 30);
		}
		
		myOrientationEventListener = new OrientationEventListener(this,	SensorManager.SENSOR_DELAY_NORMAL) {
			public void onOrientationChanged(int orientation) {
				WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				final int rotation = display.getRotation();
				// Adds the screen rotation to the sensor angle so smoke keeps rising relative to
				// the real world, e.g. 300 with ROTATION_90 gives 390, wrapped to 30.
				if (rotation == Surface.ROTATION_90)
					orientation += 90;
				else if (rotation == Surface.ROTATION_180)
					orientation += 180;
				else if (rotation == Surface.ROTATION_270)
					orientation += 270;

				if (orientation > 360)
					orientation = orientation - 360;

				myDegrees = orientation;

				// Mirrors the angle: 30 gives 330, so particles leave within 235..245 degrees, a
				// 10-degree cone.
				int degrees = 360 - orientation;

				if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB  && isSmoke == true) particleSystem
						.setSpeedModuleAndAngleRange(
								0.019F,
								0.03f,
								degrees - 95, degrees - 85);

			};
		};
		if (myOrientationEventListener.canDetectOrientation()) {
				myOrientationEventListener.enable();
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Restarts the render thread and microphone; the watcher start sits in the same try,
			// so any exception from either is swallowed.
			myLightingCigarette.onResume();
			checkingIfSmokedThread.start();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Blocks until the render thread exits and the recorder is stopped.
		myLightingCigarette.onPause();

		checkingIfSmokedThread = null;

	}

	private Thread checkingIfSmokedThread;

	static double myDegrees = 0;

	/**
	 * Surface view that owns the render loop, the cigarette geometry and the microphone meter;
	 * lifecycle calls come from the activity's onResume and onPause.
	 */
	class CigaretteView extends SurfaceView implements Runnable,
			SurfaceHolder.Callback {

		private SurfaceHolder myHolder;

		Drawable heatOfCigarette;

		Drawable topOfCigarette;

		private double bottom_HeatY;

		private int heatLeftX;

		private int heatLeftY;

		private int heatRightX;

		private int heatRightY;

		private double myLeft_X;

		private double myLeft_Y;

		private double myRight_X;

		private double myRight_Y;

		private int RUNNING_SLEEP_TIME = 60; // in MILLISECONDS

		private int STAY_BURNING_AFTER_BLOW = 2;

		private int burningStay = 0;

		private double CIGARETTE_HEIGHT_IN_PROC = 80;

		private double CIGARETTE_WIDTH_PROPORTION = 14;

		/**
		 * Burn limit in percent, read by the watcher through getBURN_UNTIL_PROC.
		 */
		private double BURN_UNTIL_PROC = 45;

		/**
		 * Amplitude threshold for blowing; getMaxAmplitude peaks at 32767.
		 */
		private double SMOKE_ON_LOUDNESS = 15000;

		private double BURNING_SPEED_WHEN_WAIT = 0.02;

		Bitmap myCigarette;

		private SoundMeter soundMeter;

		Thread myThread = null;

		private double burnedCigaretteInProcentages = 0;

		private boolean firstRound = true;

		private boolean keepRunning = false;

		private double top_HeatY;

		private int HEAT_TRANSP_ON_WAIT = 95;

		Canvas myCanvas = null;
		
		private boolean threadRunned = false;
		

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// threadRunned is set by onResume and cleared after a render exception, so a new
			// surface only gets a fresh thread when none is meant to be running.
			if (!threadRunned) {
				myThread = new Thread(this);
				myThread.start();
			}
		}

		public CigaretteView(Context context) {
			super(context);
			myHolder = getHolder();
			getHolder().addCallback(this);

			if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB  && isSmoke == true) {
				ParticleSystem particleSystem = new ParticleSystem(
						(Activity) getContext(), 1000, R.drawable.a, 100000);
				particleSystem.setSpeedRange(0.02f, 0.05f);
				particleSystem.oneShot(this, 500);
			}
		}

		public void onResume() {
			keepRunning = true;
			threadRunned = true;
			myThread = new Thread(this);
			myThread.start();
			// A fresh SoundMeter each resume; start failures are ignored, leaving getAmplitude
			// returning 0 so the cigarette burns at the wait speed.
			soundMeter = new SoundMeter();
			try {
				soundMeter.start();
			} catch (Exception e) {
			}

		}

		public void onPause() {
			// Clearing keepRunning makes run() return; joining before stopping the recorder keeps the
			// loop from touching soundMeter after it is nulled.
			keepRunning = false;
			try {
				myThread.join();
			} catch (Exception e) {
			}
			try {
				soundMeter.stop();
			} catch (Exception e2) {
			}
			soundMeter = null;
			myThread = null;
		}

		public int getBurnedCigaretteInProcentages() {
			return (int) burnedCigaretteInProcentages;
		}

		public int getBURN_UNTIL_PROC() {
			return (int) BURN_UNTIL_PROC;
		}

		private int myCurrentLoudness;

		@Override
		public void run() {

			while (true) {
				if (!keepRunning) return;
				// Loops back without sleeping until the surface becomes valid.
				if (!myHolder.getSurface().isValid()) {
					continue;
				}
				
				
				try {
					Thread.sleep(RUNNING_SLEEP_TIME);
				} catch (InterruptedException e) {
				}

				try {

					myCanvas = myHolder.lockCanvas();

					synchronized (myHolder) {

						if (firstRound) {
							// firstRound is never cleared here, so geometry and the cropped bitmap
							// are rebuilt every frame, which is what makes the drawn cigarette
							// shorten as the burn percent grows.
							initializateDrawablesAndParameters();
						}

						Paint black = new Paint();

						black.setColor(Color.BLACK);
						myCanvas.drawRect(0, 0, measuredWidth, measuredHeight,
								black);

						myCanvas.drawBitmap(myCigarette, (int) myLeft_X,
								(int) myLeft_Y, null);

						topOfCigarette.draw(myCanvas);

						// start() only creates a recorder when none exists, so after the first
						// frame this call does nothing.
						soundMeter.start();

						myCurrentLoudness = (int) soundMeter
								.getAmplitude();

						if (myCurrentLoudness > SMOKE_ON_LOUDNESS
								&& burnedCigaretteInProcentages < BURN_UNTIL_PROC) {
							// A loud frame keeps the tip glowing for the next
							// STAY_BURNING_AFTER_BLOW frames, counted down below.
							burningStay = STAY_BURNING_AFTER_BLOW;
						}

						int burningStayNow = burningStay;

						if (burningStay < 1) {
							burningStayNow = 1;
						}

						// Glow combines loudness and lingering heat, e.g. amplitude 20000 with
						// burningStay 2 gives 156 + (int)(35 * 1.414) = 205; alpha 205 + 95 = 300
						// is clamped to 255.
						int burningFactor = myCurrentLoudness / 128
								+ (int) (35. * (Math.sqrt(burningStayNow)));

						int transparency = burningFactor + HEAT_TRANSP_ON_WAIT;

						heatOfCigarette
								.setAlpha(transparency > 255 ? 255 : transparency);
						heatOfCigarette.draw(myCanvas);

						if (myCurrentLoudness > SMOKE_ON_LOUDNESS) {
							// Blowing adds the wait speed only when the scaled glow falls below
							// it; with factor 205 and speed 0.2, 0.2 * 205 / 255 = 0.16 is larger,
							// so 0.2 is added.
							burnedCigaretteInProcentages += ((BURNING_SPEED_WHEN_BLOWING
									* burningFactor / 255.) < BURNING_SPEED_WHEN_WAIT) ? BURNING_SPEED_WHEN_WAIT
									: BURNING_SPEED_WHEN_BLOWING;
						} else {
							// Silence still burns 0.02 per frame, so reaching 44 percent takes at
							// least 2200 frames of about 60 ms each.
							burnedCigaretteInProcentages += BURNING_SPEED_WHEN_WAIT;
						}

						burningStay = burningStay > 0 ? burningStay - 1 : 0;

					}
				} catch (Exception e) {
					// Any drawing or metering error marks the thread as not running and retries;
					// the finally still posts a locked canvas.
					threadRunned = false;
					continue;
				} finally {
					try {
						if (myCanvas != null)
							myHolder.unlockCanvasAndPost(myCanvas);
					} catch (Exception e) {

					}
				}
			}

		}

		private void initializateDrawablesAndParameters() {

			// Cigarette width is 14% of screen height, centred: on 1080x1920 it spans 405.6 to
			// 674.4.
			myLeft_X = (measuredWidth - measuredHeight
					* CIGARETTE_WIDTH_PROPORTION / 100) / 2;

			int cigaretteTopY = (int) (measuredHeight - measuredHeight
					* CIGARETTE_HEIGHT_IN_PROC / 100);

			// Top edge starts 20% down (384 on 1920) and moves lower in proportion to the burned
			// percent, scaled by the view's own height.
			myLeft_Y = cigaretteTopY + getHeight() * CIGARETTE_HEIGHT_IN_PROC / 100
					* burnedCigaretteInProcentages / 100;

			myRight_X = (measuredWidth + measuredHeight
					* CIGARETTE_WIDTH_PROPORTION / 100) / 2;

			myRight_Y = measuredHeight;

			// Tip band runs from 8% of height above the top edge to 1/20 of height below it, e.g.
			// -153.6 and +96 on 1920.
			bottom_HeatY = myLeft_Y + myRight_Y / 20;

			top_HeatY = myLeft_Y - measuredHeight * CIGARETTE_HEIGHT_IN_PROC
					/ 1000;

			myCigarette = BitmapFactory.decodeResource(getResources(),
					R.drawable.app4);

			myCigarette = Bitmap.createScaledBitmap(myCigarette,
					(int) (myRight_X - myLeft_X),
					(int) (measuredHeight * CIGARETTE_HEIGHT_IN_PROC / 100),
					false);

			// Crops the burned share off the top of the scaled bitmap; at 25 percent a 1536-high
			// bitmap keeps rows 384 to 1536.
			myCigarette = Bitmap.createBitmap(myCigarette, 0,
					(int) (myCigarette.getHeight() * burnedCigaretteInProcentages / 100),
					myCigarette.getWidth(), (int) (myCigarette.getHeight() - (myCigarette.getHeight()
					* burnedCigaretteInProcentages / 100)));

			topOfCigarette = getResources().getDrawable(R.drawable.app3);

			assert topOfCigarette != null;

			topOfCigarette.setBounds((int) myLeft_X, (int) top_HeatY,
					(int) myRight_X, (int) (bottom_HeatY));

			heatOfCigarette = getResources().getDrawable(R.drawable.app2);

			heatLeftX = (int) myLeft_X;
			heatLeftY = (int) top_HeatY;
			heatRightX = (int) myRight_X;
			heatRightY = (int) (bottom_HeatY);

			// Moves the smoke emitter to the centre of the glowing tip each time geometry is
			// recomputed.
			if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB  ) {
				setParticleSystem((heatLeftX + heatRightX) / 2,
						(heatLeftY + heatRightY) / 2);
				
			}

			assert heatOfCigarette != null;

			heatOfCigarette.setBounds(heatLeftX, heatLeftY, heatRightX,
					heatRightY);
		}

	}

	static int currentapiVersion;

	private static ParticleSystem particleSystem;

	/**
	 * Static because the inner view calls it; does nothing until onCreate has created the emitter.
	 */
	public static void setParticleSystem(int X, int Y) {
		if ( currentapiVersion >= Build.VERSION_CODES.HONEYCOMB  && particleSystem != null)
			particleSystem.updateEmitPoint(X, Y);

	}

	private OrientationEventListener myOrientationEventListener;

	// used for catching air blown on the microphone
	class SoundMeter {

		private MediaRecorder mRecorder = null;

		public void start() {

			if (mRecorder == null) {

				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// Recording goes to /dev/null so only getMaxAmplitude matters; a failed prepare
				// leaves start() to throw, which callers catch.
				mRecorder.setOutputFile("/dev/null");

				try {
					mRecorder.prepare();
				} catch (Exception e) {
				}

				mRecorder.start();

			}
		}

		public void stop() {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		}

		/**
		 * Returns the peak since the previous call, or 0 when no recorder exists.
		 */
		public double getAmplitude() {
			if (mRecorder != null) {
				return (mRecorder.getMaxAmplitude());
			} else
				return 0;
		}
	}

}
