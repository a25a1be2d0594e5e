// Stand-in for JEI's view of a container screen: where its image lies; not part of the mod.
package mezz.jei.gui.input;

import java.lang.reflect.Field;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public record GuiProperties(int guiLeft, int guiTop, int guiXSize, int guiYSize) {
	/** JEI reads the screen's layout fields; null for a screen without an image. */
	public static GuiProperties of(Screen screen) {
		if (!(screen instanceof AbstractContainerScreen<?>)) return null;
		return new GuiProperties(read(screen, "leftPos"), read(screen, "topPos"), read(screen, "imageWidth"), read(screen, "imageHeight"));
	}

	private static int read(Screen screen, String name) {
		try {
			Field field = AbstractContainerScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JEI's ingredient list and bookmarks fill the space right of the image. */
	public boolean inOverlay(double mouseX) {
		return mouseX >= guiLeft + guiXSize;
	}
}
