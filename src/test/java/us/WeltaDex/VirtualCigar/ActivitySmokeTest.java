/*
 * Robolectric tests of ActivitySmoke. They check that the "fast" and "smoke" preferences set the
 * burning speed and the particle count, that microphone loudness drives the burn until the
 * activity finishes, and that the orientation listener stores the angle relative to the screen's
 * rotation. The two shadows below stand in for the surface and the recorder. Private and static
 * state of the activity and of its cigarette and particle objects is read through reflection by
 * field().
 */
package us.WeltaDex.VirtualCigar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.OrientationEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/** The device parts Robolectric lacks: a drawable surface and a microphone with a set loudness. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivitySmokeTest.DrawableSurface.class, ActivitySmokeTest.Microphone.class})
public class ActivitySmokeTest {
	@Implements(SurfaceView.class)
	public static class DrawableSurface extends ShadowSurfaceView {
		/**
		 * Each lockCanvas call wraps the same 1080×1920 bitmap, and the surface always reports
		 * itself valid, so the activity's drawing code can run.
		 */
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface() {
				@Override
				public boolean isValid() {
					return true;
				}
			};
			private final Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

			@Override
			public Surface getSurface() {
				return surface;
			}

			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Volatile because the burn advances while the test thread only sleeps without idling the
		 * looper, so the reader runs on another thread and must see the test's writes.
		 */
		static volatile int loudness;

		@Implementation
		protected int getMaxAmplitude() {
			return loudness;
		}
	}

	private static void setPreferences(boolean fast, boolean smoke) {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the next activity created reads the new values.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("fast", fast)
				.putBoolean("smoke", smoke).commit();
	}

	// Pass null for of to read a static field.
	private static Object field(Class<?> owner, Object of, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	private static double burned() throws Exception {
		// myLightingCigarette is static, so no activity instance is needed to reach it.
		Object cigarette = field(ActivitySmoke.class, null, "myLightingCigarette");
		return (Double) field(cigarette.getClass(), cigarette, "burnedCigaretteInProcentages");
	}

	@Test
	public void preferencesSetBurningSpeedAndSmoke() throws Exception {
		setPreferences(true, true);
		ActivityController<ActivitySmoke> controller = Robolectric.buildActivity(ActivitySmoke.class).create();
		// "fast" on gives a burning speed of 0.5, and "smoke" on gives 210 particles; both off
		// give 0.2 and 90.
		assertEquals(0.5, controller.get().BURNING_SPEED_WHEN_BLOWING, 1e-6);
		Object particles = field(ActivitySmoke.class, null, "particleSystem");
		assertEquals(210, field(particles.getClass(), particles, "maxParticles"));

		setPreferences(false, false);
		controller = Robolectric.buildActivity(ActivitySmoke.class).create();
		assertEquals(0.2, controller.get().BURNING_SPEED_WHEN_BLOWING, 1e-6);
		// particleSystem is static, so reading it again after the second create gets the newly
		// built system.
		particles = field(ActivitySmoke.class, null, "particleSystem");
		assertEquals(90, field(particles.getClass(), particles, "maxParticles"));
	}

	@Test
	public void burnsFastWhileLoudAndFinishesAtTheLimit() throws Exception {
		setPreferences(true, false);
		// Set before setup so the first 600 ms burn quietly, which should stay between 0 and 1
		// percent.
		Microphone.loudness = 0;
		ActivityController<ActivitySmoke> controller = Robolectric.buildActivity(ActivitySmoke.class).setup();
		try {
			Thread.sleep(600);
			double quiet = burned();
			assertTrue("quiet burn " + quiet, quiet > 0 && quiet < 1);

			Microphone.loudness = 20000;
			// Polls for up to 100 × 50 ms, or 5 s, for the loud burn to reach 5 percent.
			for (int i = 0; i < 100 && burned() < 5; i++)
				Thread.sleep(50);
			assertTrue("loud burn " + burned(), burned() >= 5);

			// Waits up to 400 × 50 ms, or 20 s, for the burn to finish the activity at 44 percent
			// or more.
			for (int i = 0; i < 400 && !controller.get().isFinishing(); i++)
				Thread.sleep(50);
			assertTrue(controller.get().isFinishing());
			assertTrue(burned() >= 44);
		} finally {
			// The loudness is static, so it is reset here for later tests; pause() takes the
			// activity out of the resumed state.
			Microphone.loudness = 0;
			controller.pause();
		}
	}

	@Test
	public void orientationTurnsTheSmokeWithTheScreen() throws Exception {
		ActivitySmoke activity = Robolectric.buildActivity(ActivitySmoke.class).create().get();
		OrientationEventListener listener = (OrientationEventListener) field(ActivitySmoke.class,
				activity, "myOrientationEventListener");
		// At the default rotation, a reading of 30 degrees is stored unchanged.
		listener.onOrientationChanged(30);
		assertEquals(30, ActivitySmoke.myDegrees, 0);

		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		listener.onOrientationChanged(300);
		// With the display at ROTATION_90, a reading of 300 also stores 30, so the stored angle
		// takes the screen rotation into account.
		assertEquals(30, ActivitySmoke.myDegrees, 0);
	}
}
