// Stand-in for the game's key press event; not part of the mod.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean isEscape() {
		return key == GLFW.GLFW_KEY_ESCAPE;
	}
}
