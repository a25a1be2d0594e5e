// Stand-in for LWJGL's GLFW, the game window's device layer: the key codes the mod names, a key state per
// window that the stand-in keyboard drives, and the window's cursor mode; not part of the mod.
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GLFW {
	public static final int GLFW_RELEASE = 0;
	public static final int GLFW_PRESS = 1;
	public static final int GLFW_KEY_UNKNOWN = -1;
	public static final int GLFW_KEY_SPACE = 32;
	public static final int GLFW_KEY_1 = 49;
	public static final int GLFW_KEY_A = 65;
	public static final int GLFW_KEY_B = 66;
	public static final int GLFW_KEY_D = 68;
	public static final int GLFW_KEY_E = 69;
	public static final int GLFW_KEY_F = 70;
	public static final int GLFW_KEY_I = 73;
	public static final int GLFW_KEY_O = 79;
	public static final int GLFW_KEY_R = 82;
	public static final int GLFW_KEY_V = 86;
	public static final int GLFW_KEY_ESCAPE = 256;
	public static final int GLFW_KEY_ENTER = 257;
	public static final int GLFW_KEY_TAB = 258;
	public static final int GLFW_KEY_BACKSPACE = 259;
	public static final int GLFW_KEY_DELETE = 261;
	public static final int GLFW_KEY_RIGHT = 262;
	public static final int GLFW_KEY_LEFT = 263;
	public static final int GLFW_KEY_HOME = 268;
	public static final int GLFW_KEY_END = 269;
	public static final int GLFW_KEY_KP_ENTER = 335;
	public static final int GLFW_KEY_LEFT_SHIFT = 340;
	public static final int GLFW_KEY_LEFT_CONTROL = 341;
	public static final int GLFW_KEY_LEFT_ALT = 342;
	public static final int GLFW_KEY_RIGHT_SHIFT = 344;
	public static final int GLFW_KEY_RIGHT_CONTROL = 345;
	public static final int GLFW_KEY_RIGHT_ALT = 346;
	public static final int GLFW_MOD_SHIFT = 0x0001;
	public static final int GLFW_MOD_CONTROL = 0x0002;
	public static final int GLFW_MOD_ALT = 0x0004;
	public static final int GLFW_CURSOR = 0x00033001;
	public static final int GLFW_CURSOR_NORMAL = 0x00034001;
	public static final int GLFW_CURSOR_DISABLED = 0x00034003;

	private static final Map<Long, Set<Integer>> DOWN = new HashMap<>();
	private static final Map<Long, Integer> CURSOR = new HashMap<>();

	private GLFW() {
	}

	public static int glfwGetKey(long window, int key) {
		return DOWN.getOrDefault(window, Set.of()).contains(key) ? GLFW_PRESS : GLFW_RELEASE;
	}

	public static int glfwGetInputMode(long window, int mode) {
		return CURSOR.getOrDefault(window, GLFW_CURSOR_NORMAL);
	}

	public static void glfwSetInputMode(long window, int mode, int value) {
		if (mode == GLFW_CURSOR) CURSOR.put(window, value);
	}

	/** Printable keys have a name: the lower-case letter or digit. */
	public static String glfwGetKeyName(int key, int scancode) {
		return key >= 32 && key <= 96 && key != GLFW_KEY_SPACE ? String.valueOf((char) Character.toLowerCase(key)) : null;
	}

	/** The stand-in keyboard: what a key press or release does to the device state. */
	public static void standInSetKey(long window, int key, boolean down) {
		Set<Integer> keys = DOWN.computeIfAbsent(window, ignored -> new HashSet<>());
		if (down) keys.add(key);
		else keys.remove(key);
	}
}
