/*
 * Part of the particle replacement in stubs/: fades a particle between two alpha values.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public class AlphaModifier implements ParticleModifier {
	private final int from, to;
	private final long start, end;

	public AlphaModifier(int from, int to, long start, long end) {
		this.from = from;
		this.to = to;
		this.start = start;
		this.end = end;
	}

	@Override
	public void apply(Particle particle, long age) {
		if (age >= start) particle.alpha = (int) (from + (to - from) * ParticleModifier.progress(age, start, end));
	}
}
