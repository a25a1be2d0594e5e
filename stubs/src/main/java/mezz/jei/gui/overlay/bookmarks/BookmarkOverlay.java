// Stand-in for JEI's bookmarks overlay: draws its tooltip when the mouse is over it (right of the container image); not part of the mod.
package mezz.jei.gui.overlay.bookmarks;

import mezz.jei.gui.input.GuiProperties;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class BookmarkOverlay {
	public void drawTooltips(Minecraft minecraft, GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
		GuiProperties properties = GuiProperties.of(minecraft.screen);
		if (properties != null && properties.inOverlay(mouseX)) guiGraphics.text(minecraft.font, Component.literal("JEI bookmarks"), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
	}
}
