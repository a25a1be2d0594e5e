// Stand-in for the game's overlay texture: the packed (u, v) overlay an item or entity is drawn with; not part of the mod.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	/** u 0, v 10 packed as u | v << 16: no tint. Overlay 0 (v 0) is the red hurt tint. */
	public static final int NO_OVERLAY = 10 << 16;
}
