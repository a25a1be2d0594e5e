// Stand-in for the game's rotation axes; not part of the mod.
package com.mojang.math;

import org.joml.Quaternionf;

public final class Axis {
	public static final Axis XP = new Axis(1, 0, 0);
	public static final Axis YP = new Axis(0, 1, 0);
	public static final Axis ZP = new Axis(0, 0, 1);

	private final float x;
	private final float y;
	private final float z;

	private Axis(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Quaternionf rotationDegrees(float degrees) {
		return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
	}
}
