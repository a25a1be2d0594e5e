/*
 * Starts a game over config files and an options file written beforehand, then checks that saved
 * bindings, settings, favourites, named chests and auto-deposit rules take effect. boot wipes and
 * rewrites the config folder before the game starts; each test then resets screen, inventory and
 * position. The tests check key registration, the options written back, B and V under the saved
 * lock, R with chest sorting off, forgetting a broken chest, and the tick that drops rules whose
 * block holds no container.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import com.velbelix.util.ChestDataManager;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** J9, J8 (client part) and J5 across restarts: a game started over the options and data an earlier session saved. */
class SavedSessionTest {
	static Game game;
	static final BlockPos NAMED_CHEST = new BlockPos(2, 64, 2);

	@BeforeAll
	static void boot() throws IOException {
		Path config = Sessions.CONFIG;
		if (Files.exists(config)) {
			// Deletes the tree in reverse path order, so files go before the folders that hold
			// them.
			try (Stream<Path> files = Files.walk(config)) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(config);
		Files.writeString(Path.of("options.txt"), "key_key.inventorymanager.open_menu:key.keyboard.o\nkey_key.inventorymanager.toggle_auto_deposit:key.keyboard.k\n");
		Files.writeString(config.resolve("inventorymanager_settings.properties"), "autoDeposit=true\nsortChest=false\nfavoriteEditLock=true\n");
		Files.writeString(config.resolve("inventorymanager_favorites.txt"), "4;minecraft:bread\noffhand;minecraft:shield\n");
		Files.writeString(config.resolve("inventorymanager_chests.txt"), "minecraft:overworld;2;64;2;Ores;minecraft:stone\n");
		// Rules point at the named chest, at x 10 with no chest, at x 100 beyond range, and at x
		// 40, where boot places a chest.
		Files.writeString(config.resolve("inventorymanager_auto_deposit.txt"), "minecraft:overworld:2:64:2;minecraft:stone\n"
				+ "minecraft:overworld:10:64:0;minecraft:dirt\nminecraft:overworld:100:64:0;minecraft:dirt\nminecraft:overworld:40:64:0;minecraft:dirt\n");
		// Started directly, so the game reads the files written above.
		game = Game.start();
		game.placeBlock(NAMED_CHEST, Blocks.CHEST.defaultBlockState());
		game.placeBlock(new BlockPos(40, 64, 0), Blocks.CHEST.defaultBlockState());
	}

	@BeforeEach
	void emptyHandsNoScreen() {
		if (game.client.screen != null) game.player.closeContainer();
		for (int i = 0; i < game.inventory().getContainerSize(); i++) game.inventory().setItem(i, ItemStack.EMPTY);
		game.moveTo(0.5, 64, 0.5);
		game.tick();
	}

	@Test
	void theSixKeysAreListedUnderTheModsCategoryAndASavedOMovesToI() {
		String[] ids = {"open_menu", "sort_inventory", "toggle_favorite", "apply_favorites", "toggle_auto_deposit", "toggle_item_search"};
		for (String id : ids) {
			KeyMapping mapping = Arrays.stream(game.client.options.keyMappings)
					.filter(m -> m.getName().equals("key.inventorymanager." + id)).findFirst().orElseThrow(() -> new AssertionError(id + " not in Controls"));
			assertEquals("key.category.inventorymanager.main", mapping.getCategory().translationKey());
			if (id.equals("open_menu")) assertEquals(GLFW.GLFW_KEY_I, mapping.getKey().getValue());
		}
		assertEquals("Inventory Manager", Component.translatable("key.category.inventorymanager.main").getString());
	}

	@Test
	void theWrittenOptionsHoldOpenMenuOnIAndKeepTheOtherSavedBinding() throws IOException {
		String options = Files.readString(Path.of("options.txt"));
		assertTrue(options.contains("key_key.inventorymanager.open_menu:key.keyboard.i\n"), options);
		assertTrue(options.contains("key_key.inventorymanager.toggle_auto_deposit:key.keyboard.k\n"), options);
	}

	@Test
	void favouritesOfAnEarlierSessionAreBroughtBackByB() {
		game.inventory().setItem(4, new ItemStack(Items.APPLE, 2));
		game.inventory().setItem(12, new ItemStack(Items.SHIELD, 1));
		game.inventory().setItem(30, new ItemStack(Items.BREAD, 10));
		game.tapKey(GLFW.GLFW_KEY_B);
		// B swaps bread from 30 into favourite slot 4, sending the apple to 30, and moves the
		// shield from 12 to the off-hand.
		assertEquals("10 minecraft:bread", game.inventory().getItem(4).toString());
		assertEquals("1 minecraft:shield", game.inventory().getItem(40).toString());
		assertEquals("2 minecraft:apple", game.inventory().getItem(30).toString());
	}

	@Test
	void theFavouriteLockKeepsVFromAddingOrRemoving() {
		game.inventory().setItem(4, new ItemStack(Items.BREAD, 3));
		game.inventory().setItem(5, new ItemStack(Items.APPLE, 3));
		game.inventory().setSelectedSlot(4);
		game.tapKey(GLFW.GLFW_KEY_V);
		game.inventory().setSelectedSlot(5);
		game.tapKey(GLFW.GLFW_KEY_V);
		String favourites = Sessions.read("inventorymanager_favorites.txt");
		assertTrue(favourites.contains("4;minecraft:bread"), favourites);
		// With favoriteEditLock=true, V neither removes slot 4's favourite nor adds one for slot
		// 5.
		assertFalse(favourites.contains("5;"), favourites);
	}

	@Test
	void rLeavesTheChestUnsortedWithSortChestOff() {
		BlockPos pos = new BlockPos(-2, 64, 0);
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		Container chest = game.container(pos);
		chest.setItem(5, new ItemStack(Items.STONE, 3));
		chest.setItem(9, new ItemStack(Items.APPLE, 3));
		game.useBlock(pos);
		game.tapKey(GLFW.GLFW_KEY_R);
		// With sortChest=false the stone and apple stay in slots 5 and 9.
		assertEquals("3 minecraft:stone", chest.getItem(5).toString());
		assertEquals("3 minecraft:apple", chest.getItem(9).toString());
	}

	@Test
	void aUsedContainerIsRememberedAndForgottenWhenBroken() {
		game.useBlock(NAMED_CHEST);
		ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(game.client);
		assertNotNull(entry);
		// The name comes from the chests file line saved for (2, 64, 2).
		assertEquals("Ores", entry.name());
		game.player.closeContainer();
		// Closing keeps the rule; only the break below removes the chest from both files.
		assertTrue(Sessions.read("inventorymanager_auto_deposit.txt").contains(":2:64:2;"));
		game.breakBlock(NAMED_CHEST);
		assertFalse(Sessions.read("inventorymanager_chests.txt").contains("Ores"));
		assertFalse(Sessions.read("inventorymanager_auto_deposit.txt").contains(":2:64:2;"));
	}

	@Test
	void theClientTickDropsRulesOfNearbyPositionsThatAreNoContainers() {
		// View distance 1 for the eleven ticks; the finally restores 8 for the shared game.
		game.client.level.viewDistance = 1;
		try {
			game.ticks(11);
		} finally {
			game.client.level.viewDistance = 8;
		}
		String rules = Sessions.read("inventorymanager_auto_deposit.txt");
		assertFalse(rules.contains(":10:64:0;"), "ten blocks away, beyond the server's range of 3: " + rules);
		assertTrue(rules.contains(":100:64:0;"), "out of the client's range of 50: " + rules);
		assertTrue(rules.contains(":40:64:0;"), "a chest in a chunk the client has not loaded: " + rules);
	}
}
