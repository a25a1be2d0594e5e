// Stand-in for JEI's hooks into the game: its router sees the screen's input first, and its overlays draw their
// tooltips after the screen. Only a game started with JEI uses this class. Not part of the mod.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import mezz.jei.gui.input.GuiProperties;
import mezz.jei.gui.input.UserInput;
import mezz.jei.gui.input.handlers.UserInputRouter;
import mezz.jei.gui.overlay.IngredientListOverlay;
import mezz.jei.gui.overlay.bookmarks.BookmarkOverlay;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Jei {
	public final UserInputRouter router = new UserInputRouter();
	private final IngredientListOverlay ingredients = new IngredientListOverlay();
	private final BookmarkOverlay bookmarks = new BookmarkOverlay();

	/** True when JEI took the key, so the screen does not get it. */
	boolean key(Minecraft client, int key, int modifiers) {
		UserInput input = new UserInput(false, 0, 0, InputConstants.Type.KEYSYM.getOrCreate(key), modifiers);
		return router.handleUserInput(client.screen, GuiProperties.of(client.screen), input, null);
	}

	boolean click(Minecraft client, double x, double y, int button, int modifiers) {
		UserInput input = new UserInput(true, x, y, InputConstants.Type.MOUSE.getOrCreate(button), modifiers);
		return router.handleUserInput(client.screen, GuiProperties.of(client.screen), input, null);
	}

	boolean scroll(double x, double y, double amount) {
		return router.handleMouseScrolled(x, y, 0, amount);
	}

	void drawTooltips(Minecraft client, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		ingredients.drawTooltips(client, graphics, mouseX, mouseY);
		bookmarks.drawTooltips(client, graphics, mouseX, mouseY);
	}
}
