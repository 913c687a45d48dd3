/*
 * Part of the particle replacement in stubs/: changes a particle as it ages.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public interface ParticleModifier {
	/** Before start nothing changes; from start to end the value moves from one end to the other, then stays. */
	void apply(Particle particle, long age);

	static float progress(long age, long start, long end) {
		return age >= end ? 1 : (float) (age - start) / (end - start);
	}
}
