/*
 * Small working replacement for the particle library that ActivitySmoke draws its smoke with (no
 * reachable registry serves it), written from ActivitySmoke's calls and comments. Particles of one
 * drawable live in a view laid over the window's content; the main thread moves them, ages them
 * through the modifiers and removes them after timeToLive. Speeds are in pixels per millisecond,
 * accelerations in pixels per millisecond squared and angles in degrees, clockwise from the right.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
	/** One live particle; the modifiers set its alpha and scale from its age. */
	public static class Particle {
		float startX, startY, speedX, speedY, rotation, x, y;
		long born;
		public int alpha;
		public float scale;
	}

	private static final long FRAME_MILLIS = 33;

	private final Activity activity;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final List<ParticleModifier> modifiers = new ArrayList<ParticleModifier>();
	private final List<Particle> particles = new ArrayList<Particle>();
	private final Random random = new Random();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean byComponents;
	private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
	private float minSpeed, maxSpeed;
	private int minAngle = 0, maxAngle = 360;
	private float accelerationX, accelerationY;
	private int minRotation, maxRotation;
	private volatile int emitX, emitY;
	private float particlesPerMillisecond, pending;
	private long lastFrame;
	private View field;

	public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.drawable = activity.getResources().getDrawable(drawableRes).mutate();
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
		byComponents = true;
		minSpeedX = minX;
		maxSpeedX = maxX;
		minSpeedY = minY;
		maxSpeedY = maxY;
		return this;
	}

	/** Speed of the given module in any direction. */
	public ParticleSystem setSpeedRange(float min, float max) {
		return setSpeedModuleAndAngleRange(min, max, 0, 360);
	}

	public ParticleSystem setSpeedModuleAndAngleRange(float min, float max, int fromAngle, int toAngle) {
		byComponents = false;
		minSpeed = min;
		maxSpeed = max;
		minAngle = fromAngle;
		maxAngle = toAngle;
		return this;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
		accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
		return this;
	}

	public ParticleSystem setInitialRotationRange(int min, int max) {
		minRotation = min;
		maxRotation = max;
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		modifiers.add(modifier);
		return this;
	}

	/** Keeps emitting from the emit point at the given rate while fewer than maxParticles live. */
	public void emit(int x, int y, int particlesPerSecond) {
		updateEmitPoint(x, y);
		particlesPerMillisecond = particlesPerSecond / 1000f;
		start();
	}

	public void updateEmitPoint(int x, int y) {
		emitX = x;
		emitY = y;
	}

	/** Emits count particles at once from the centre of the view. */
	public void oneShot(View view, int count) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		updateEmitPoint(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
		start();
		for (int i = 0; i < count && particles.size() < maxParticles; i++) {
			addParticle(lastFrame);
		}
	}

	private void start() {
		if (field != null) return;
		field = new View(activity) {
			@Override
			protected void onDraw(Canvas canvas) {
				for (Particle p : particles) {
					canvas.save();
					canvas.translate(p.x, p.y);
					canvas.rotate(p.rotation);
					canvas.scale(p.scale, p.scale);
					int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
					drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
					drawable.setAlpha(p.alpha);
					drawable.draw(canvas);
					canvas.restore();
				}
			}
		};
		((ViewGroup) activity.getWindow().getDecorView()).addView(field, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			pending += particlesPerMillisecond * (now - lastFrame);
			lastFrame = now;
			for (; pending >= 1; pending--) {
				if (particles.size() < maxParticles) addParticle(now);
			}
			Iterator<Particle> it = particles.iterator();
			while (it.hasNext()) {
				Particle p = it.next();
				long age = now - p.born;
				if (age > timeToLive) {
					it.remove();
					continue;
				}
				p.x = p.startX + p.speedX * age + accelerationX * age * age / 2;
				p.y = p.startY + p.speedY * age + accelerationY * age * age / 2;
				p.alpha = 255;
				p.scale = 1;
				for (ParticleModifier modifier : modifiers) {
					modifier.apply(p, age);
				}
			}
			field.invalidate();
			if (!activity.isDestroyed()) handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	private void addParticle(long now) {
		Particle p = new Particle();
		p.startX = p.x = emitX;
		p.startY = p.y = emitY;
		if (byComponents) {
			p.speedX = between(minSpeedX, maxSpeedX);
			p.speedY = between(minSpeedY, maxSpeedY);
		} else {
			double speed = between(minSpeed, maxSpeed);
			double angle = Math.toRadians(between(minAngle, maxAngle));
			p.speedX = (float) (speed * Math.cos(angle));
			p.speedY = (float) (speed * Math.sin(angle));
		}
		p.rotation = between(minRotation, maxRotation);
		p.alpha = 255;
		p.scale = 1;
		p.born = now;
		particles.add(p);
	}

	private float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
