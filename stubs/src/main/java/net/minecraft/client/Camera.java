// Stand-in for the game's camera: where the world is seen from; not part of the mod.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
	private final Vec3 position;

	public Camera(Vec3 position) {
		this.position = position;
	}

	public Vec3 position() {
		return position;
	}
}
