// Stand-in for the game's 3D pose stack; not part of the mod.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

public class PoseStack {
	private final Matrix4fStack pose = new Matrix4fStack(32);

	public void pushPose() {
		pose.pushMatrix();
	}

	public void popPose() {
		pose.popMatrix();
	}

	public void translate(double x, double y, double z) {
		pose.translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		pose.scale(x, y, z);
	}

	public void mulPose(Quaternionf rotation) {
		pose.rotate(rotation);
	}

	/**
	 * Returns a copy of the top matrix, not the game's Pose with its normal matrix.
	 */
	public Matrix4f last() {
		return new Matrix4f(pose);
	}
}
