/*
 * Decides whether a mouse position or a key event on a chest screen belongs to the Inventory
 * Manager controls, so the caller can keep it from other input handlers. Key events and screen
 * state are read only through reflection: fields and no-arg methods are found by name up the class
 * chain, and each lookup or invocation failure falls back to a neutral value (false, a given
 * default or Integer.MIN_VALUE), so both public checks answer false rather than throw.
 */
package com.velbelix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public final class JeiInputBlocker {
    private JeiInputBlocker() {
    }

    /**
     * Returns true only for a Ctrl+F key event on a supported chest screen. Other keys are left untouched.
     */
    public static boolean shouldBlockCtrlF(Screen screen, Object userInput) {
        if (screen == null || userInput == null) {
            return false;
        }

        // Any failure while checking the screen type, not just a negative answer, means no
        // blocking.
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (!ChestButtonActions.isSupportedChestScreen(minecraft, screen)) {
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }

        int keyCode = keyCodeFromUserInput(userInput);
        if (keyCode != GLFW.GLFW_KEY_F) {
            return false;
        }

        // A missing or non-numeric getModifiers yields 0, which lacks the Control bit, so F alone
        // is not blocked.
        int modifiers = intCall(userInput, "getModifiers", 0);
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    /**
     * Does not block the entire screen; only returns true for the exact Inventory Manager widget areas.
     */
    public static boolean shouldBlock(Screen screen, double mouseX, double mouseY) {
        if (screen == null) {
            return false;
        }

        boolean menuOpen = readBoolean(screen, "inventorymanager$menuOpen");
        boolean renameOpen = readBoolean(screen, "inventorymanager$renameOpen");

        // Integer.MIN_VALUE marks a missing position; imageWidth falls back to 176 when absent.
        int leftPos = readInt(screen, "leftPos", Integer.MIN_VALUE);
        int topPos = readInt(screen, "topPos", Integer.MIN_VALUE);
        int imageWidth = readInt(screen, "imageWidth", 176);

        // Use exact geometry for the Inventory Manager controls so every other widget keeps working normally.
        if (leftPos != Integer.MIN_VALUE && topPos != Integer.MIN_VALUE) {
            int buttonSize = 10;
            int buttonGap = 2;
            int menuWidth = 92;
            int menuRowHeight = 16;
            int menuPadding = 4;
            int renameWidth = 135;
            int renameHeight = 218;

            // The three 10-pixel buttons with 2-pixel gaps span 34 pixels, right-aligned 5 pixels
            // inside the image: with leftPos 100 and imageWidth 176, buttonsX is 237 and the third
            // button covers x 261 to 270; only that one is tested.
            int buttonsX = leftPos + imageWidth - (buttonSize * 3 + buttonGap * 2) - 5;
            int buttonsY = topPos + 5;
            int dotsX = buttonsX + (buttonSize + buttonGap) * 2;
            if (inside(mouseX, mouseY, dotsX, buttonsY, buttonSize, buttonSize)) {
                return true;
            }

            // Both side panels open 6 pixels right of the image and 18 below its top; the menu is
            // 4*2 + 16*3 = 56 pixels tall.
            int rightPanelX = leftPos + imageWidth + 6;
            int rightPanelY = topPos + 18;
            if (menuOpen && inside(mouseX, mouseY, rightPanelX, rightPanelY, menuWidth, menuPadding * 2 + menuRowHeight * 3)) {
                return true;
            }
            if (renameOpen && inside(mouseX, mouseY, rightPanelX, rightPanelY, renameWidth, renameHeight)) {
                return true;
            }
        }

        // The screen's own hit-test methods are consulted even when the geometry above was skipped
        // or missed, so either source can cause a block.
        if (callBoolean(screen, "inventorymanager$insideDotsButton", mouseX, mouseY)) {
            return true;
        }
        if (menuOpen && callBoolean(screen, "inventorymanager$insideMenu", mouseX, mouseY)) {
            return true;
        }
        if (renameOpen && callBoolean(screen, "inventorymanager$insideRename", mouseX, mouseY)) {
            return true;
        }

        return false;
    }

    private static int keyCodeFromUserInput(Object userInput) {
        if (userInput == null) {
            return Integer.MIN_VALUE;
        }

        // The code is sought on getKey's result first, then on getEvent's.
        Object key = callObject(userInput, "getKey");
        int code = keyCodeFromKeyObject(key);
        if (code != Integer.MIN_VALUE) {
            return code;
        }

        Object event = callObject(userInput, "getEvent");
        code = keyCodeFromKeyObject(event);
        if (code != Integer.MIN_VALUE) {
            return code;
        }

        return Integer.MIN_VALUE;
    }

    private static int keyCodeFromKeyObject(Object key) {
        if (key == null) {
            return Integer.MIN_VALUE;
        }

        // Accessor methods are tried before fields and the first value other than
        // Integer.MIN_VALUE wins; a real code of Integer.MIN_VALUE would read as absent.
        for (String methodName : new String[]{"getValue", "getCode", "value", "code", "key", "keyCode"}) {
            int value = intCall(key, methodName, Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE) {
                return value;
            }
        }
        for (String fieldName : new String[]{"value", "code", "key", "keyCode"}) {
            int value = readInt(key, fieldName, Integer.MIN_VALUE);
            if (value != Integer.MIN_VALUE) {
                return value;
            }
        }

        // As a last resort the text form is matched: a lowercase name containing key.keyboard.f,
        // ending in .f or equal to f maps to the F key code.
        String text = String.valueOf(key).toLowerCase();
        if (text.contains("key.keyboard.f") || text.endsWith(".f") || text.equals("f")) {
            return GLFW.GLFW_KEY_F;
        }
        return Integer.MIN_VALUE;
    }

    private static Object callObject(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        Method method = findNoArgMethod(target.getClass(), methodName);
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int intCall(Object target, String methodName, int fallback) {
        Object value = callObject(target, methodName);
        // Only Number results count; any other return type yields the fallback.
        if (value instanceof Number number) {
            return number.intValue();
        }
        return fallback;
    }

    private static Method findNoArgMethod(Class<?> type, String name) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name);
                if (method.getParameterCount() != 0) continue;
                return method;
            } catch (Throwable ignored) {
            }
        }
        // The public lookup also reaches public methods from interfaces, which the superclass walk
        // never visits.
        try {
            Method method = type.getMethod(name);
            if (method.getParameterCount() != 0) return null;
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Bounds are half-open: with x 261 and w 10, mouseX 261 is inside and 271 is not.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static int readInt(Object target, String fieldName, int fallback) {
        // target must be non-null; getInt also reads narrower integer fields, while other types
        // throw and fall back.
        Field field = findField(target.getClass(), fieldName);
        if (field == null) return fallback;
        try {
            field.setAccessible(true);
            return field.getInt(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean callBoolean(Object target, String methodName, double mouseX, double mouseY) {
        // Only a declared method taking exactly two doubles matches; a non-Boolean result or a
        // thrown exception counts as false.
        Method method = findMethod(target.getClass(), methodName, double.class, double.class);
        if (method == null) return false;
        try {
            method.setAccessible(true);
            Object value = method.invoke(target, mouseX, mouseY);
            return value instanceof Boolean bool && bool;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... args) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredMethod(name, args);
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    private static boolean readBoolean(Object target, String fieldName) {
        Field field = findField(target.getClass(), fieldName);
        if (field == null) return false;
        try {
            field.setAccessible(true);
            return field.getBoolean(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                // The nearest declaration wins, so a subclass field hides a superclass field of
                // the same name; the walk stops before Object.
                return current.getDeclaredField(name);
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
