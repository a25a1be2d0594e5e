// Stand-in for the game's renderer: only its main camera; not part of the mod.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
	private final Camera mainCamera;

	public GameRenderer(Camera mainCamera) {
		this.mainCamera = mainCamera;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}
}
