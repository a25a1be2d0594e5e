// Stand-in for JEI's input router: JEI takes clicks and scrolls over its overlay (right of the container image)
// and Ctrl+F for its search, and keeps what it took; not part of the mod.
package mezz.jei.gui.input.handlers;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.gui.input.GuiProperties;
import mezz.jei.gui.input.UserInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public class UserInputRouter {
	public final List<Object> taken = new ArrayList<>();

	public boolean handleUserInput(Screen screen, GuiProperties guiProperties, UserInput input, Object keyMappings) {
		boolean search = !input.mouse() && input.getKey().getValue() == GLFW.GLFW_KEY_F && (input.getModifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
		boolean overlay = input.mouse() && guiProperties != null && guiProperties.inOverlay(input.getMouseX());
		if (search || overlay) taken.add(input);
		return search || overlay;
	}

	public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		GuiProperties properties = GuiProperties.of(Minecraft.getInstance().screen);
		boolean overlay = properties != null && properties.inOverlay(mouseX);
		if (overlay) taken.add("scroll " + mouseX + "," + mouseY);
		return overlay;
	}
}
