// Stand-in for the game window: a GLFW handle and the GUI-scaled size screens are laid out in; not part of the mod.
package com.mojang.blaze3d.platform;

public final class Window {
	private static long nextHandle = 1L;
	private final long handle = nextHandle++;
	private int guiScaledWidth;
	private int guiScaledHeight;

	public Window(int guiScaledWidth, int guiScaledHeight) {
		setGuiScaledSize(guiScaledWidth, guiScaledHeight);
	}

	public long getWindow() {
		return handle;
	}

	public int getGuiScaledWidth() {
		return guiScaledWidth;
	}

	public int getGuiScaledHeight() {
		return guiScaledHeight;
	}

	public void setGuiScaledSize(int width, int height) {
		guiScaledWidth = width;
		guiScaledHeight = height;
	}
}
