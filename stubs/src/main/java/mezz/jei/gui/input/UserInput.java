// Stand-in for JEI's user input: a key or a mouse click, with the mouse position and modifiers; not part of the mod.
package mezz.jei.gui.input;

import com.mojang.blaze3d.platform.InputConstants;

public record UserInput(boolean mouse, double mouseX, double mouseY, InputConstants.Key key, int modifiers) {
	public double getMouseX() {
		return mouseX;
	}

	public double getMouseY() {
		return mouseY;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public int getModifiers() {
		return modifiers;
	}
}
