// Stand-in game session: one client and its single-player server, with a player in the overworld, driven as a
// player would (keys, clicks, typing, block use and breaking, ticks, frames). Not part of the mod.
package standin;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public final class Game {
	private static Game current;

	public final Minecraft client;
	public final MinecraftServer server;
	public final ServerLevel overworld;
	public final ServerPlayer serverPlayer;
	public final LocalPlayer player;
	/** JEI, when the game runs with it. */
	public Jei jei;

	private Game() {
		client = new Minecraft(Path.of(""), 960, 540);
		Loader.boot();
		server = new MinecraftServer();
		overworld = server.overworld();
		serverPlayer = new ServerPlayer(overworld, null);
		server.getPlayerList().getPlayers().add(serverPlayer);
		client.level = new ClientLevel(overworld);
		client.player = player = new LocalPlayer(client.level, serverPlayer);
		client.gameMode = new MultiPlayerGameMode(client, serverPlayer);
		client.mouseHandler.grabMouse();
	}

	/** The session of this process: the loader runs once, as in the game. */
	public static synchronized Game start() {
		if (current == null) current = new Game();
		return current;
	}

	public Jei enableJei() {
		if (jei == null) jei = new Jei();
		return jei;
	}

	public Inventory inventory() {
		return player.getInventory();
	}

	public void placeBlock(BlockPos pos, BlockState state) {
		overworld.setBlock(pos, state, 3);
	}

	public Container container(BlockPos pos) {
		return (Container) overworld.getBlockEntity(pos);
	}

	public void moveTo(double x, double y, double z) {
		serverPlayer.setPos(x, y, z);
		player.setPos(x, y, z);
	}

	public void setGameMode(GameType type) {
		serverPlayer.setGameMode(type);
		player.setGameMode(type);
	}

	/** Right-click on a block: Fabric's use callback, then a container opens its screen. */
	public void useBlock(BlockPos pos) {
		client.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos));
	}

	public void breakBlock(BlockPos pos) {
		client.gameMode.destroyBlock(pos);
	}

	public void tick() {
		client.tick();
		server.tickServer();
	}

	public void ticks(int count) {
		for (int i = 0; i < count; i++) tick();
	}

	// ---- keyboard ----

	private long window() {
		return client.getWindow().getWindow();
	}

	private int modifiers() {
		int mods = 0;
		if (isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) mods |= GLFW.GLFW_MOD_SHIFT;
		if (isDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) mods |= GLFW.GLFW_MOD_CONTROL;
		if (isDown(GLFW.GLFW_KEY_LEFT_ALT) || isDown(GLFW.GLFW_KEY_RIGHT_ALT)) mods |= GLFW.GLFW_MOD_ALT;
		return mods;
	}

	private boolean isDown(int key) {
		return GLFW.glfwGetKey(window(), key) == GLFW.GLFW_PRESS;
	}

	/** A key goes down: the open screen gets it, or with no screen it is a click of the mappings bound to it. */
	public void pressKey(int key) {
		GLFW.standInSetKey(window(), key, true);
		InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
		if (client.screen == null) KeyMapping.click(input);
		else if (jei == null || !jei.key(client, key, modifiers())) client.screen.keyPressed(new KeyEvent(key, 0, modifiers()));
	}

	public void releaseKey(int key) {
		GLFW.standInSetKey(window(), key, false);
	}

	/** Press, a tick, release, a tick: long enough for a key read on the tick. */
	public void tapKey(int key) {
		pressKey(key);
		tick();
		releaseKey(key);
		tick();
	}

	public void typeText(String text) {
		text.codePoints().forEach(c -> {
			if (client.screen != null) client.screen.charTyped(new CharacterEvent(c, modifiers()));
		});
	}

	// ---- mouse, at screen coordinates ----

	public boolean click(double x, double y, int button) {
		if (client.screen != null && jei != null && jei.click(client, x, y, button, modifiers())) return false;
		boolean taken = client.screen != null && client.screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
		if (client.screen != null) client.screen.mouseReleased(new MouseButtonEvent(x, y, button));
		return taken;
	}

	public boolean click(double x, double y) {
		return click(x, y, 0);
	}

	public void pressMouse(double x, double y, int button) {
		if (client.screen != null && jei != null && jei.click(client, x, y, button, modifiers())) return;
		if (client.screen != null) client.screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
	}

	public void dragMouse(double x, double y, double dx, double dy, int button) {
		if (client.screen != null) client.screen.mouseDragged(new MouseButtonEvent(x, y, button), dx, dy);
	}

	public void releaseMouse(double x, double y, int button) {
		if (client.screen != null) client.screen.mouseReleased(new MouseButtonEvent(x, y, button));
	}

	public void scroll(double x, double y, double amount) {
		if (client.screen != null && (jei == null || !jei.scroll(x, y, amount))) client.screen.mouseScrolled(x, y, 0, amount);
	}

	/** Where the open container screen's image starts: {leftPos, topPos}. */
	public int[] imageOrigin() {
		try {
			java.lang.reflect.Field left = net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.class.getDeclaredField("leftPos");
			java.lang.reflect.Field top = net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.class.getDeclaredField("topPos");
			left.setAccessible(true);
			top.setAccessible(true);
			return new int[]{left.getInt(client.screen), top.getInt(client.screen)};
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- frames ----

	/** Draws the open screen with the mouse at (mouseX, mouseY) and returns what it drew. */
	public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		if (client.screen != null) client.screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 0F);
		if (client.screen != null && jei != null) jei.drawTooltips(client, graphics, mouseX, mouseY);
		return graphics;
	}

	/** Renders the world from the player's eyes and returns the items submitted. */
	public List<SubmitNodeCollector.SubmittedItem> renderWorld() {
		SubmitNodeCollector collector = new SubmitNodeCollector();
		Camera camera = new Camera(new Vec3(player.getX(), player.getEyeY(), player.getZ()));
		LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(new GameRenderer(camera), new PoseStack(), collector));
		return collector.items();
	}
}
