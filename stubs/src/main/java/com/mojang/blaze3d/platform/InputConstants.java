// Stand-in for the game's input constants: keys by code and the live key state of a window; not part of the mod.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

	private InputConstants() {
	}

	public static boolean isKeyDown(Window window, int key) {
		return GLFW.glfwGetKey(window.getWindow(), key) == GLFW.GLFW_PRESS;
	}

	/** Reads a saved name such as "key.keyboard.o" back into its key. */
	public static Key getKey(String name) {
		for (Key key : Type.KEYSYM.keys.values()) {
			if (key.getName().equals(name)) return key;
		}
		String suffix = name.substring(name.lastIndexOf('.') + 1);
		return suffix.length() == 1 ? Type.KEYSYM.getOrCreate(Character.toUpperCase(suffix.charAt(0))) : UNKNOWN;
	}

	public enum Type {
		KEYSYM, MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public Key getOrCreate(int code) {
			return keys.computeIfAbsent(code, ignored -> new Key(code));
		}
	}

	public static final class Key {
		private final int value;

		private Key(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** As the options file writes it: key.keyboard.r, or key.keyboard.unknown. */
		public String getName() {
			String name = GLFW.glfwGetKeyName(value, 0);
			return "key.keyboard." + (value == GLFW.GLFW_KEY_UNKNOWN ? "unknown" : name != null ? name : String.valueOf(value));
		}

		@Override
		public String toString() {
			return getName();
		}
	}
}
