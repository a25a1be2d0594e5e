/*
 * Cuts into JEI's input router so that keyboard, click and scroll input at positions
 * JeiInputBlocker claims never reaches JEI. Both hooks run at method head and, when blocking,
 * return false as JEI's result.
 */
package com.velbelix.mixin;

import com.velbelix.util.JeiInputBlocker;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "mezz.jei.gui.input.handlers.UserInputRouter", remap = false)
public abstract class JeiUserInputRouterMixin {

	@Inject(method = "handleUserInput", at = @At("HEAD"), cancellable = true, remap = false)
	private void inventorymanager$blockHandleUserInput(
			Screen screen,
			@Coerce Object guiProperties,
			@Coerce Object input,
			@Coerce Object globalKeyMappings,
			CallbackInfoReturnable<Boolean> cir
	) {
		// The Ctrl+F check runs first, on the raw input object. Setting false cancels JEI's own
		// handling and reports the input as unhandled.
		if (JeiInputBlocker.shouldBlockCtrlF(screen, input) || inventorymanager$shouldBlock(screen, input)) {
			cir.setReturnValue(false);
		}
	}

	@Inject(method = "handleMouseScrolled", at = @At("HEAD"), cancellable = true, remap = false)
	private void inventorymanager$blockHandleMouseScrolled(
			double mouseX,
			double mouseY,
			double scrollX,
			double scrollY,
			CallbackInfoReturnable<Boolean> cir
	) {
		// handleMouseScrolled gets no screen argument, so the open screen is read from the
		// Minecraft instance.
		Screen screen = Minecraft.getInstance() == null ? null : Minecraft.getInstance().screen;
		if (JeiInputBlocker.shouldBlock(screen, mouseX, mouseY)) {
			cir.setReturnValue(false);
		}
	}

	private static boolean inventorymanager$shouldBlock(Screen screen, Object input) {
		if (screen == null || input == null) return false;
		// The input type is coerced to Object, so its coordinates are read by reflection. NaN
		// marks an input without a mouse position, such as a key press, which this path never
		// blocks.
		double mouseX = inventorymanager$doubleCall(input, "getMouseX", Double.NaN);
		double mouseY = inventorymanager$doubleCall(input, "getMouseY", Double.NaN);
		if (Double.isNaN(mouseX) || Double.isNaN(mouseY)) return false;
		return JeiInputBlocker.shouldBlock(screen, mouseX, mouseY);
	}

	private static double inventorymanager$doubleCall(Object target, String methodName, double fallback) {
		try {
			// getMethod finds only public methods, inherited ones included. Any lookup or call
			// failure, or a result that is not a Number, yields the fallback.
			Method method = target.getClass().getMethod(methodName);
			method.setAccessible(true);
			Object value = method.invoke(target);
			return value instanceof Number number ? number.doubleValue() : fallback;
		} catch (Throwable ignored) {
			return fallback;
		}
	}
}
