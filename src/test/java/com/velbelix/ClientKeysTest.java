/*
 * Drives one started game through key taps, screen changes and ticks, and checks what the mod's
 * client keys and per-tick work do to the player's inventory, chests, saved config files and the
 * cursor. All tests share the static game started once in boot. Each test begins from
 * emptyHandsNoScreen: no open screen, survival mode and every slot empty. Under OrderAnnotation
 * the one @Order(1) test runs before the unnumbered ones. Placed chests and written config files
 * carry over from test to test.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.StringJoiner;

import com.mojang.blaze3d.platform.InputConstants;
import com.velbelix.screen.InventoryManagerScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** J3 to J7 and J10: the client's keys and ticks, played through the loader and the "client" entrypoint. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientKeysTest {
	/**
	 * Shared by every test, so blocks placed and bindings changed in one test are still there in
	 * the next unless restored.
	 */
	static Game game;

	@BeforeAll
	static void boot() {
		game = Sessions.start();
	}

	@BeforeEach
	void emptyHandsNoScreen() {
		// Closes whatever screen an earlier test left open, so the next key taps reach the game
		// instead of that screen.
		if (game.client.screen != null) game.player.closeContainer();
		game.setGameMode(GameType.SURVIVAL);
		// Empties each index the container reports, including slot 40, which the tests below treat
		// as the off-hand.
		for (int i = 0; i < game.inventory().getContainerSize(); i++) game.inventory().setItem(i, ItemStack.EMPTY);
		// One tick after the reset lets the client's per-tick work see the empty inventory before
		// the test fills it.
		game.tick();
	}

	private void put(int slot, int count, Item item) {
		game.inventory().setItem(slot, new ItemStack(item, count));
	}

	/** Non-empty slots from..to-1 as "slot=count id". */
	private static String slots(Container container, int from, int to) {
		StringJoiner out = new StringJoiner(", ");
		for (int i = from; i < to; i++) if (!container.getItem(i).isEmpty()) out.add(i + "=" + container.getItem(i));
		return out.toString();
	}

	/**
	 * Slot 0 lies in the hotbar (0 to 8) and the rest lie in the main inventory (9 to 35): 15
	 * dirt, 70 stone and 1 apple there.
	 */
	private void fillMainInventory() {
		put(0, 3, Items.DIRT);
		put(9, 5, Items.DIRT);
		put(12, 30, Items.STONE);
		put(20, 10, Items.DIRT);
		put(30, 40, Items.STONE);
		put(35, 1, Items.APPLE);
	}

	private Container chestWithLooseItems(BlockPos pos) {
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		Container chest = game.container(pos);
		chest.setItem(4, new ItemStack(Items.STONE, 3));
		chest.setItem(7, new ItemStack(Items.COBBLESTONE, 10));
		chest.setItem(20, new ItemStack(Items.DIRT, 9));
		chest.setItem(25, new ItemStack(Items.COBBLESTONE, 20));
		return chest;
	}

	/**
	 * Expected after sorting chestWithLooseItems: 10 + 20 cobblestone merge into 30 in slot 0,
	 * then dirt and stone, in id order with the gaps closed.
	 */
	private static final String SORTED_CHEST = "0=30 minecraft:cobblestone, 1=9 minecraft:dirt, 2=3 minecraft:stone";

	@Test
	void keyIOpensTheManager() {
		game.tapKey(GLFW.GLFW_KEY_I);
		assertInstanceOf(InventoryManagerScreen.class, game.client.screen);
	}

	@Test
	@Order(1)
	void eOpensTheInventoryScreenWhereTheFirstRMergesAndSortsTheMainInventoryOnly() {
		fillMainInventory();
		game.tapKey(GLFW.GLFW_KEY_E);
		assertInstanceOf(InventoryScreen.class, game.client.screen);
		game.tapKey(GLFW.GLFW_KEY_R);
		// Worked result: dirt 5 + 10 = 15, stone 30 + 40 = 70 split into 64 and 6, and ids ordered
		// apple, dirt, stone from slot 9 on.
		assertEquals("9=1 minecraft:apple, 10=15 minecraft:dirt, 11=64 minecraft:stone, 12=6 minecraft:stone", slots(game.inventory(), 9, 36));
		assertEquals("0=3 minecraft:dirt", slots(game.inventory(), 0, 9), "the hotbar stays");
	}

	@Test
	void rOnAChestScreenSortsTheChest() {
		Container chest = chestWithLooseItems(new BlockPos(2, 64, 0));
		game.useBlock(new BlockPos(2, 64, 0));
		String before = slots(chest, 0, 27);
		// Unbinds the sort key; the finally block rebinds R, so later tests and the last tap here
		// find it again.
		InventoryManagerMod.clearKeyBinding("sort_inventory");
		try {
			game.tapKey(GLFW.GLFW_KEY_R);
			assertEquals(before, slots(chest, 0, 27), "a cleared sort key never falls back to R");
			assertEquals("-", InventoryManagerMod.keyBindingDisplayName("sort_inventory"));
		} finally {
			InventoryManagerMod.setKeyBinding("sort_inventory", GLFW.GLFW_KEY_R);
		}
		game.tapKey(GLFW.GLFW_KEY_R);
		assertEquals(SORTED_CHEST, slots(chest, 0, 27));
	}

	@Test
	void shiftRRestacksWithoutSorting() {
		put(0, 10, Items.DIRT);
		put(9, 20, Items.STONE);
		put(15, 5, Items.DIRT);
		put(25, 30, Items.STONE);
		put(30, 1, Items.APPLE);
		game.client.setScreen(new InventoryScreen(game.player));
		// Shift is held across the R tap, and the check is a restack: 10 + 5 dirt end in slot 0
		// and 20 + 30 stone in slot 9, the lower slot of each pair, while the apple stays in 30.
		game.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
		game.tapKey(GLFW.GLFW_KEY_R);
		game.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
		game.tick();
		assertEquals("0=15 minecraft:dirt, 9=50 minecraft:stone, 30=1 minecraft:apple", slots(game.inventory(), 0, 36));
	}

	@Test
	void nothingIsSortedInCreative() {
		fillMainInventory();
		String before = slots(game.inventory(), 0, 36);
		// Set after filling, so the same layout that sorts in survival must come back unchanged.
		game.setGameMode(GameType.CREATIVE);
		game.client.setScreen(new InventoryScreen(game.player));
		game.tapKey(GLFW.GLFW_KEY_R);
		assertEquals(before, slots(game.inventory(), 0, 36));
	}

	@Test
	void aFocusedSearchBoxKeepsRFromSorting() {
		Container chest = chestWithLooseItems(new BlockPos(-2, 64, 0));
		game.useBlock(new BlockPos(-2, 64, 0));
		String before = slots(chest, 0, 27);
		int[] origin = game.imageOrigin();
		game.click(origin[0] + 10, origin[1] - 10); // the search box above the chest
		game.tapKey(GLFW.GLFW_KEY_R);
		assertEquals(before, slots(chest, 0, 27), "R typed into the search box");
		// Escape here only releases the box: the chest screen stays open, since the next R sorts
		// the chest.
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		game.tapKey(GLFW.GLFW_KEY_R);
		assertEquals(SORTED_CHEST, slots(chest, 0, 27), "once the box lets go, R sorts");
	}

	@Test
	void vMarksTheSelectedItemAndBBringsItBack() {
		put(2, 1, Items.DIAMOND_SWORD);
		game.inventory().setSelectedSlot(2);
		game.tapKey(GLFW.GLFW_KEY_V);
		// The favourites file records the marked item as "slot;id".
		assertTrue(Sessions.read("inventorymanager_favorites.txt").contains("2;minecraft:diamond_sword"));
		put(2, 5, Items.BREAD);
		put(20, 1, Items.DIAMOND_SWORD);
		game.tapKey(GLFW.GLFW_KEY_B);
		// B swaps the sword from slot 20 back to its marked slot 2, and the bread that sat there
		// moves to 20.
		assertEquals("2=1 minecraft:diamond_sword, 20=5 minecraft:bread", slots(game.inventory(), 0, 36));
		game.tapKey(GLFW.GLFW_KEY_V);
		assertFalse(Sessions.read("inventorymanager_favorites.txt").contains("diamond_sword"), "V again unmarks");
	}

	@Test
	void keysPressedInTheManagerDoNothingToTheInventory() {
		put(3, 2, Items.APPLE);
		game.inventory().setSelectedSlot(3);
		game.tapKey(GLFW.GLFW_KEY_I);
		// V pressed while the manager screen is open must not add a favourite for the selected
		// slot 3.
		game.tapKey(GLFW.GLFW_KEY_V);
		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		game.ticks(2);
		assertNull(game.client.screen);
		assertFalse(Sessions.read("inventorymanager_favorites.txt").contains("3;"));
	}

	@Test
	void aUsedUpHotbarStackAndABrokenShieldAreRefilled() {
		put(0, 5, Items.COBBLESTONE);
		put(20, 30, Items.COBBLESTONE);
		put(1, 7, Items.DIRT);
		put(40, 1, Items.SHIELD);
		put(18, 1, Items.SHIELD);
		// Ticks with the stacks in place before each slot is emptied, so the following tick sees
		// the change from a held stack to an empty slot.
		game.tick();
		game.inventory().setItem(0, ItemStack.EMPTY);
		game.tick();
		assertEquals("30 minecraft:cobblestone", game.inventory().getItem(0).toString());
		assertTrue(game.inventory().getItem(20).isEmpty());
		game.inventory().setItem(1, ItemStack.EMPTY);
		// Dirt shows up in slot 23 in the same step that slot 1 empties, and the test then expects
		// no refill of slot 1.
		put(23, 7, Items.DIRT);
		game.tick();
		assertTrue(game.inventory().getItem(1).isEmpty(), "a stack moved away was not used up");
		game.inventory().setItem(40, ItemStack.EMPTY);
		game.tick();
		assertEquals("1 minecraft:shield", game.inventory().getItem(40).toString());
		assertTrue(game.inventory().getItem(18).isEmpty());
	}

	@Test
	void theToggleAutoDepositKeyWorksOnceBound() {
		KeyMapping toggle = Arrays.stream(game.client.options.keyMappings)
				.filter(mapping -> mapping.getName().equals("key.inventorymanager.toggle_auto_deposit")).findFirst().orElseThrow();
		assertEquals(InputConstants.UNKNOWN, toggle.getKey());
		game.tapKey(GLFW.GLFW_KEY_D);
		assertTrue(game.player.receivedMessages.isEmpty(), "unbound, no key toggles");
		toggle.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_D));
		// KeyMapping.resetMapping rebuilds the key-to-mapping lookup after setKey; without it the
		// D tap would not reach the toggle.
		KeyMapping.resetMapping();
		try {
			game.tapKey(GLFW.GLFW_KEY_D);
			assertTrue(Sessions.read("inventorymanager_settings.properties").contains("autoDeposit=true"));
			assertEquals(Component.translatable("inventorymanager.auto_deposit.enabled").getString(), game.player.receivedMessages.get(0).getString());
			game.tapKey(GLFW.GLFW_KEY_D);
			assertTrue(Sessions.read("inventorymanager_settings.properties").contains("autoDeposit=false"));
			assertEquals(Component.translatable("inventorymanager.auto_deposit.disabled").getString(), game.player.receivedMessages.get(1).getString());
		} finally {
			// Unbinds again even when an assertion fails, so D stays free for the rest of the
			// shared session.
			toggle.setKey(InputConstants.UNKNOWN);
			KeyMapping.resetMapping();
		}
	}

	@Test
	void theCursorIsFreedWhileAScreenIsOpen() {
		game.client.setScreen(new InventoryScreen(game.player));
		// The mouse is grabbed while the inventory screen is open; after one tick the cursor must
		// be back to normal and ungrabbed.
		game.client.mouseHandler.grabMouse();
		game.tick();
		assertEquals(GLFW.GLFW_CURSOR_NORMAL, GLFW.glfwGetInputMode(game.client.getWindow().getWindow(), GLFW.GLFW_CURSOR));
		assertFalse(game.client.mouseHandler.isMouseGrabbed());
	}
}
