/*
 * Cancels tooltip drawing in JEI's ingredient list and bookmark overlays at the very start of
 * drawTooltips whenever JeiInputBlocker rules the mouse position blocked for the current screen.
 */
package com.velbelix.mixin;

import com.velbelix.util.JeiInputBlocker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
		"mezz.jei.gui.overlay.IngredientListOverlay",
		"mezz.jei.gui.overlay.bookmarks.BookmarkOverlay"
}, remap = false)
public abstract class JeiOverlayTooltipMixin {

	@Inject(method = "drawTooltips", at = @At("HEAD"), cancellable = true, remap = false)
	private void inventorymanager$blockJeiTooltipsBehindInventoryManager(
			Minecraft minecraft,
			GuiGraphicsExtractor guiGraphics,
			int mouseX,
			int mouseY,
			CallbackInfo ci
	) {
		// A missing Minecraft instance passes a null screen, and shouldBlock decides for that
		// case.
		Screen screen = minecraft == null ? null : minecraft.screen;
		if (JeiInputBlocker.shouldBlock(screen, mouseX, mouseY)) ci.cancel();
	}
}
