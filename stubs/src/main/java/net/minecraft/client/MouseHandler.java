// Stand-in for the game's mouse handler: whether the game holds the mouse, shown by the window's cursor mode; not part of the mod.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
	private final Minecraft minecraft;
	private boolean mouseGrabbed;

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public boolean isMouseGrabbed() {
		return mouseGrabbed;
	}

	public void grabMouse() {
		mouseGrabbed = true;
		GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
	}

	public void releaseMouse() {
		mouseGrabbed = false;
		GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
	}
}
