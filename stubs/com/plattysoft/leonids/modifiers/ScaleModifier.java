/*
 * Part of the particle replacement in stubs/: grows or shrinks a particle between two scales.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public class ScaleModifier implements ParticleModifier {
	private final float from, to;
	private final long start, end;

	public ScaleModifier(float from, float to, long start, long end) {
		this.from = from;
		this.to = to;
		this.start = start;
		this.end = end;
	}

	@Override
	public void apply(Particle particle, long age) {
		if (age >= start) particle.scale = from + (to - from) * ParticleModifier.progress(age, start, end);
	}
}
