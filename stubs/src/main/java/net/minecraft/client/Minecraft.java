// Stand-in for the game client: its player, level, open screen, options, window and mouse, and the client tick
// that runs Fabric's tick listeners and opens the inventory screen on the inventory key; not part of the mod.
package net.minecraft.client;

import java.nio.file.Path;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
	private static Minecraft instance;

	public final Options options;
	public final MouseHandler mouseHandler;
	public final Font font = new Font();
	private final ItemModelResolver itemModelResolver = new ItemModelResolver();
	private final Window window;
	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public HitResult hitResult;
	public Screen screen;

	public Minecraft(Path gameDirectory, int guiWidth, int guiHeight) {
		instance = this;
		this.window = new Window(guiWidth, guiHeight);
		this.options = new Options(gameDirectory);
		this.mouseHandler = new MouseHandler(this);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public ItemModelResolver getItemModelResolver() {
		return itemModelResolver;
	}

	/** Opens a screen (laid out at the window's size) and frees the mouse, or closes it and takes the mouse back. */
	public void setScreen(Screen screen) {
		if (this.screen != null) this.screen.removed();
		this.screen = screen;
		if (screen != null) {
			mouseHandler.releaseMouse();
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		} else {
			mouseHandler.grabMouse();
		}
	}

	public void tick() {
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
		if (screen != null) screen.tick();
		if (screen == null && player != null && options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}
