/*
 * Drives a shared client session through real chest, barrel and shulker box screens: it opens a
 * block, clicks at fixed offsets from the screen's image origin, types and presses keys, then
 * checks either the container's slots, the saved chests file or the list of fills, texts and items
 * drawn in the next frame. One static game is booted once for the class, so reset closes screens
 * and empties the inventory before each test. Any setting a test changes is put back in a finally
 * block.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.velbelix.config.InventoryConfig;
import com.velbelix.screen.InventoryManagerScreen;
import com.velbelix.util.ChestDataManager;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** J15-J19 and the container-screen part of J8: the buttons, search box, menu, panel and shift-drag the mod adds to chest screens. */
class ChestScreenTest {
	/**
	 * Colour of the one-pixel outline drawn around each slot whose item matches the search.
	 */
	static final int WHITE = 0xFFFFFFFF;
	/**
	 * Colour of the 16x16 fill laid over each slot that does not match, empty slots included.
	 */
	static final int VEIL = 0xAA000000;
	/**
	 * Background colour of the search box; the tests count fills of this colour to tell whether
	 * the box is shown.
	 */
	static final int SEARCH_BACK = 0xFF050505;
	/**
	 * Shared by every test and never restarted, so anything placed in the world stays there. Each
	 * test therefore opens chests at its own coordinates.
	 */
	static Game game;
	/**
	 * Image origin of the screen last opened through open; slotX, slotY and every click offset are
	 * measured from left and top.
	 */
	int left;
	int top;

	@BeforeAll
	static void boot() {
		game = Sessions.start();
	}

	@BeforeEach
	void reset() {
		// Escape closes one layer at a time, such as a panel and then its screen. Twenty presses
		// bound the loop if a screen keeps reopening.
		for (int i = 0; i < 20 && game.client.screen != null; i++) game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		for (int i = 0; i < game.inventory().getContainerSize(); i++) game.inventory().setItem(i, ItemStack.EMPTY);
		game.moveTo(0.5, 64, 0.5);
	}

	/** Places the block, uses it and returns its container; left/top are the screen's image origin. */
	private Container open(BlockPos pos, BlockState state) {
		game.placeBlock(pos, state);
		Container container = game.container(pos);
		game.useBlock(pos);
		// Read only after useBlock, because the origin belongs to the screen that use opens.
		int[] origin = game.imageOrigin();
		left = origin[0];
		top = origin[1];
		return container;
	}

	private Container openChest(int x, int z) {
		return open(new BlockPos(x, 64, z), Blocks.CHEST.defaultBlockState());
	}

	/** Centre of menu slot i of a single chest's screen: the chest's three rows, then the player's. */
	private int slotX(int i) {
		// Item origins start 8 pixels in and are 18 apart, so adding 8 more gives the centre: slot
		// 10 is at left + 16 + 18.
		return left + 16 + 18 * (i % 9);
	}

	private int slotY(int i) {
		// Menu slots 27 and up are the player's rows, 13 pixels lower: slot 27 is at top + 26 + 54
		// + 13 = top + 93.
		return top + 26 + 18 * (i / 9) + (i >= 27 ? 13 : 0);
	}

	private List<Drawn> frame(int mouseX, int mouseY) {
		return game.frame(mouseX, mouseY).drawn();
	}

	private static boolean text(List<Drawn> drawn, String label) {
		return drawn.stream().anyMatch(d -> d.kind().equals("text") && d.label().equals(label));
	}

	private static boolean fill(List<Drawn> drawn, int x, int y, int w, int h, int color) {
		return drawn.stream().anyMatch(d -> d.kind().equals("fill") && d.x() == x && d.y() == y && d.w() == w && d.h() == h && d.color() == color);
	}

	private static long count(List<Drawn> drawn, int color) {
		return drawn.stream().filter(d -> d.kind().equals("fill") && d.color() == color).count();
	}

	/**
	 * Builds "index=stack" pairs joined by spaces, so one assertEquals compares several slots and
	 * prints them all when it fails.
	 */
	private static String slots(Container container, int... indices) {
		StringBuilder out = new StringBuilder();
		for (int i : indices) out.append(i).append('=').append(container.getItem(i)).append(' ');
		return out.toString().trim();
	}

	/**
	 * Counts the main inventory and hotbar only (slots 0..35), leaving out armour and the
	 * off-hand.
	 */
	private int inInventory(Item item) {
		int total = 0;
		for (int i = 0; i < 36; i++) if (game.inventory().getItem(i).is(item)) total += game.inventory().getItem(i).getCount();
		return total;
	}

	@Test
	void sortButtonsSortTheChestRowByRowOrColumnByColumn() {
		Container chest = openChest(2, 0);
		chest.setItem(0, new ItemStack(Items.STONE, 10));
		chest.setItem(7, new ItemStack(Items.DIRT, 3));
		chest.setItem(13, new ItemStack(Items.STONE, 60));
		chest.setItem(26, new ItemStack(Items.APPLE, 1));
		// Row sort button. The two stone stacks, 10 and 60, merge into 64 and 6, and the result is
		// written into slots 0, 1, 2, 3.
		game.click(left + 142, top + 10);
		assertEquals("0=1 minecraft:apple 1=3 minecraft:dirt 2=64 minecraft:stone 3=6 minecraft:stone 4=0 minecraft:air", slots(chest, 0, 1, 2, 3, 4));
		// Moves the apple from slot 0 to slot 20, so the column sort below has something left to
		// reorder.
		chest.setItem(20, chest.removeItem(0, 1));
		// Column sort button: for 3 rows, place i goes to slot (i % 3) * 9 + i / 3, so places 0..3
		// land in slots 0, 9, 18, 1.
		game.click(left + 154, top + 10);
		assertEquals("0=1 minecraft:apple 9=3 minecraft:dirt 18=64 minecraft:stone 1=6 minecraft:stone 10=0 minecraft:air 2=0 minecraft:air",
				slots(chest, 0, 9, 18, 1, 10, 2), "filled column by column");
	}

	@Test
	void onlyChestBarrelAndShulkerScreensGetTheButtons() {
		BlockPos right = new BlockPos(-2, 64, 3);
		// The left half goes at x - 1 before the right half is opened, so the menu covers both
		// halves with 54 slots and 6 rows.
		game.placeBlock(right.west(), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT));
		Container rightHalf = open(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT));
		Item[] items = {Items.IRON_INGOT, Items.DIRT, Items.DIAMOND, Items.COBBLESTONE, Items.COAL, Items.BREAD, Items.APPLE};
		// Seven single items in the right half's slots 20..26 give seven sorted places to spread
		// over columns.
		for (int i = 0; i < items.length; i++) rightHalf.setItem(20 + i, new ItemStack(items[i]));
		assertTrue(text(frame(left + 142, top + 10), "Trier le coffre"));
		game.click(left + 154, top + 10);
		// With 6 rows, places 4 and 5 go to menu slots 36 and 45. The message places them in the
		// left half, as its slots 9 and 18, which puts the right half's 27 slots first in the
		// menu. Place 6, the iron ingot, goes to menu slot 1, the right half's slot 1.
		assertEquals("9=1 minecraft:diamond 18=1 minecraft:dirt", slots(game.container(right.west()), 9, 18), "six-row columns: 36 and 45 in the left half");
		assertEquals("1=1 minecraft:iron_ingot", slots(rightHalf, 1));
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		open(new BlockPos(-2, 64, -3), Blocks.BARREL.defaultBlockState());
		assertTrue(text(frame(left + 142, top + 10), "Trier le coffre"), "barrel");
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		open(new BlockPos(3, 64, -3), Blocks.SHULKER_BOX.defaultBlockState());
		assertTrue(text(frame(left + 142, top + 10), "Trier le coffre"), "shulker box");
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);

		// The player's own screen is opened directly, since its menu is neither ChestMenu nor
		// ShulkerBoxMenu and so gets no buttons.
		game.client.setScreen(new InventoryScreen(game.player));
		left = game.imageOrigin()[0];
		top = game.imageOrigin()[1];
		List<Drawn> drawn = frame(left + 142, top + 10);
		assertFalse(text(drawn, "Trier le coffre"));
		assertEquals(0, count(drawn, SEARCH_BACK), "no search box");
	}

	@Test
	void transferButtonsMoveEverythingBetweenChestAndInventory() {
		Container chest = openChest(-2, 0);
		chest.setItem(0, new ItemStack(Items.STONE, 10));
		chest.setItem(14, new ItemStack(Items.DIRT, 3));
		// Chest-to-inventory button: each chest slot with an item is quick-moved.
		game.click(left + 177, top + 44);
		assertTrue(chest.isEmpty());
		assertEquals(10, inInventory(Items.STONE));
		assertEquals(3, inInventory(Items.DIRT));
		game.inventory().setItem(0, new ItemStack(Items.BREAD, 5));
		game.inventory().setItem(20, new ItemStack(Items.APPLE, 2));
		// Inventory-to-chest button: with storeHotbar on, the hotbar's bread goes too, so all 36
		// slots must end up empty.
		game.click(left + 177, top + 122);
		for (int i = 0; i < 36; i++) assertTrue(game.inventory().getItem(i).isEmpty(), "inventory slot " + i);
		assertEquals("0=2 minecraft:apple 1=5 minecraft:bread 2=3 minecraft:dirt 3=10 minecraft:stone", slots(chest, 0, 1, 2, 3));
	}

	@Test
	void withStoreHotbarOffTheHotbarStaysInTheInventory() {
		// No screen of the mod holds this setting: it is the settings file's only.
		InventoryConfig.set("storeHotbar", false, false);
		// Reset to true in finally, because the shared game would otherwise keep the hotbar
		// setting for every later test.
		try {
			Container chest = openChest(-3, 1);
			game.inventory().setItem(4, new ItemStack(Items.BREAD, 5));
			game.inventory().setItem(20, new ItemStack(Items.APPLE, 2));
			game.click(left + 177, top + 122);
			// Hotbar slot 4 (container slot below 9) is skipped, while the apple from slot 20
			// moves into the chest.
			assertEquals("5 minecraft:bread", game.inventory().getItem(4).toString());
			assertEquals("0=2 minecraft:apple 1=0 minecraft:air", slots(chest, 0, 1));
		} finally {
			InventoryConfig.set("storeHotbar", true, false);
		}
	}

	@Test
	void searchOutlinesMatchesVeilsTheRestAndCtrlFTogglesTheBox() {
		Container chest = openChest(-3, -1);
		chest.setItem(0, new ItemStack(Items.STONE, 10));
		chest.setItem(1, new ItemStack(Items.DIRT, 3));
		// Clicks into the search box above the image so that the typed text goes to it.
		game.click(left + 40, top - 10);
		game.typeText("dirt");
		List<Drawn> drawn = frame(0, 0);
		// The dirt's item area starts at left + 26, top + 18, so its outline starts one pixel up
		// and left and is 18 long.
		assertTrue(fill(drawn, left + 25, top + 17, 18, 1, WHITE), "outline above the dirt");
		assertTrue(fill(drawn, left + 42, top + 17, 1, 18, WHITE), "outline right of the dirt");
		assertTrue(fill(drawn, left + 8, top + 18, 16, 16, VEIL), "veil over the stone");
		assertTrue(fill(drawn, left + 44, top + 18, 16, 16, VEIL), "veil over an empty slot");
		assertFalse(fill(drawn, left + 26, top + 18, 16, 16, VEIL));

		// Control is held through both F taps: the first hides the box, the second shows it again.
		game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
		game.tapKey(GLFW.GLFW_KEY_F);
		drawn = frame(0, 0);
		// While hidden, neither the box's background nor any veil is drawn.
		assertEquals(0, count(drawn, VEIL) + count(drawn, SEARCH_BACK), "hidden: no box, no veils");
		game.tapKey(GLFW.GLFW_KEY_F);
		game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
		drawn = frame(0, 0);
		assertTrue(count(drawn, SEARCH_BACK) > 0, "shown again");
		assertTrue(fill(drawn, left + 8, top + 18, 16, 16, VEIL), "the typed text is kept");
	}

	@Test
	void searchIgnoresAccentsAndCaseKeepsKeysFromTheScreenAndAnEmptyQueryVeilsNothing() {
		Container chest = openChest(-3, -2);
		chest.setItem(0, new ItemStack(Items.STONE, 10));
		chest.setItem(1, new ItemStack(Items.DIRT, 3));
		game.click(left + 40, top - 10);
		// Typed while the box has focus, E must reach the box and not the screen's close key.
		game.tapKey(GLFW.GLFW_KEY_E);
		// Upper case and an accented letter must still match stone in slot 0.
		game.typeText("ST\u00d4NE");
		assertInstanceOf(ContainerScreen.class, game.client.screen, "E while typing does not close the chest");
		List<Drawn> drawn = frame(0, 0);
		assertTrue(fill(drawn, left + 7, top + 17, 18, 1, WHITE));
		assertTrue(fill(drawn, left + 26, top + 18, 16, 16, VEIL));
		// Per the test name, Delete leaves an empty query, which must veil no slot at all.
		game.tapKey(GLFW.GLFW_KEY_DELETE);
		assertEquals(0, count(frame(0, 0), VEIL));
	}

	@Test
	void renamePanelSavesNameAndIconAndTheMenuOpensTheManager() {
		openChest(2, 2);
		// The panel's origin, to the right of the chest image. Every panel click below is an
		// offset from it.
		int px = left + 182;
		int py = top + 18;
		// Menu button, third in the row after the two sort buttons.
		game.click(left + 166, top + 10);
		assertTrue(text(frame(0, 0), "Renommer"));
		game.click(px + 46, py + 12);
		game.typeText("Pantry");
		// These four clicks and the icon typed between them set what the saved line records: the
		// diamond sword icon, 45 and back.
		game.click(px + 105, py + 133);
		game.click(px + 111, py + 167);
		game.click(px + 40, py + 71);
		game.click(px + 63, py + 107);
		game.typeText("diamond_sword");
		game.click(px + 16, py + 131);
		// Enter saves the panel and writes the chest's line with its dimension, position, name,
		// icon, number and face.
		game.tapKey(GLFW.GLFW_KEY_ENTER);
		assertTrue(Sessions.read("inventorymanager_chests.txt").contains("minecraft:overworld;2;64;2;Pantry;minecraft:diamond_sword;45;back"),
				Sessions.read("inventorymanager_chests.txt"));
		List<Drawn> drawn = frame(0, 0);
		// The title text moves right to left + 25 to leave room for the icon drawn at left + 7.
		assertTrue(drawn.stream().anyMatch(d -> "Pantry".equals(d.label()) && d.x() == left + 25 && d.y() == top + 5), "the title shows the name after the icon");
		assertTrue(drawn.stream().anyMatch(d -> d.kind().equals("item") && d.label().equals("minecraft:diamond_sword") && d.x() == left + 7), "and the icon");

		game.click(left + 166, top + 10);
		// A menu entry that opens the manager with this chest selected, so its name is drawn.
		game.click(px + 46, py + 28);
		assertInstanceOf(InventoryManagerScreen.class, game.client.screen);
		assertTrue(text(frame(0, 0), "Pantry"), "the Chests page with this chest selected");
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		game.useBlock(new BlockPos(2, 64, 2));
		game.click(left + 166, top + 10);
		// The next entry opens the manager without a selection, which shows "Aucun coffre".
		game.click(px + 46, py + 44);
		assertInstanceOf(InventoryManagerScreen.class, game.client.screen);
		assertTrue(text(frame(0, 0), "Aucun coffre"), "the plain manager");
	}

	@Test
	void escapeClosesThePanelWithoutSavingAndValidateSaves() {
		openChest(-1, 2);
		int px = left + 182;
		int py = top + 18;
		game.click(left + 166, top + 10);
		game.click(px + 46, py + 12);
		game.typeText("Attic");
		// Escape with the panel open closes only the panel and saves nothing typed in it.
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		assertInstanceOf(ContainerScreen.class, game.client.screen, "only the panel closes");
		assertFalse(Sessions.read("inventorymanager_chests.txt").contains("Attic"));
		assertFalse(text(frame(0, 0), "Nom du coffre"));
		game.click(left + 166, top + 10);
		game.click(px + 46, py + 12);
		game.typeText("Attic");
		// Validate button: the same text is saved this time.
		game.click(px + 32, py + 51);
		assertTrue(Sessions.read("inventorymanager_chests.txt").contains(";-1;64;2;Attic;"), Sessions.read("inventorymanager_chests.txt"));
	}

	@Test
	void shiftDragQuickMovesEachSlotEntered() {
		Container chest = openChest(1, -3);
		for (int i = 0; i < 4; i++) chest.setItem(i, new ItemStack(Items.COAL, 5 + i));
		// The press starts on an empty chest slot with Shift up, so dragging over slot 3 must move
		// nothing.
		game.pressMouse(slotX(9), slotY(9), 0);
		game.dragMouse(slotX(3), slotY(3), 1, 0, 0);
		game.releaseMouse(slotX(3), slotY(3), 0);
		assertEquals(8, chest.getItem(3).getCount(), "no Shift, no move");
		game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
		// With Shift held, the press slot and each slot entered while dragging are quick-moved.
		// The drag ends on slot 2, so slot 3 keeps its coal.
		game.pressMouse(slotX(0), slotY(0), 0);
		game.dragMouse(slotX(1), slotY(1), 18, 0, 0);
		game.dragMouse(slotX(2), slotY(2), 14, 0, 0);
		game.releaseMouse(slotX(2), slotY(2), 0);
		game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
		assertEquals("0=0 minecraft:air 1=0 minecraft:air 2=0 minecraft:air 3=8 minecraft:coal", slots(chest, 0, 1, 2, 3));
		// Slots 0..2 held 5, 6 and 7 coal, which all reach the inventory.
		assertEquals(5 + 6 + 7, inInventory(Items.COAL));
	}

	@Test
	void openingAContainerScreenRemembersThatContainer() {
		// Another chest is opened first, so the entry checked below must come from the screen set
		// last and not from the earlier use.
		openChest(-1, -3);
		BlockPos pos = new BlockPos(1, 64, 3);
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		// The server opens this chest's menu without a block use (no use callback).
		ChestMenu menu = ChestMenu.threeRows(game.inventory(), game.container(pos));
		// Both sides' open menus are set to the new menu, so the client sees it as the player's
		// container menu.
		game.serverPlayer.containerMenu = menu;
		game.player.containerMenu = menu;
		game.client.setScreen(new ContainerScreen(menu, game.inventory(), Component.literal("Chest")));
		ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(game.client);
		assertNotNull(entry);
		assertEquals("1 64 3", entry.x() + " " + entry.y() + " " + entry.z());
	}
}
