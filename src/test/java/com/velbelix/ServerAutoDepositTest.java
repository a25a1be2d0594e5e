/*
 * Checks the server-side auto deposit on a game started with auto deposit on and a range of 3.
 * Each test places chests, writes rules as "dimension:x:y:z;id" and runs a scan of 11 ticks. The
 * tests then read the moved stacks, the resulting chest order and the rules file. Each test starts
 * with an empty inventory and the player back at (0.5, 64, 0.5), but placed chests stay between
 * tests.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Game;

/** J1 and J2, through the loader and the "main" entrypoint, on the stand-in server. */
class ServerAutoDepositTest {
	static Game game;

	@BeforeAll
	static void boot() {
		game = Sessions.start("autoDeposit=true", "autoDepositRangeBlocks=3");
	}

	@BeforeEach
	void clearInventory() {
		for (int i = 0; i < game.inventory().getContainerSize(); i++) game.inventory().setItem(i, ItemStack.EMPTY);
		// Resets the position, since the range test moves the player.
		game.moveTo(0.5, 64, 0.5);
	}

	private Container chestAt(int x, int y, int z) {
		BlockPos pos = new BlockPos(x, y, z);
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		return game.container(pos);
	}

	/** 11 ticks hold exactly one scan. */
	private void scan() {
		game.ticks(11);
	}

	@Test
	void depositsRuledItemsFromMainInventoryIntoTheChestAndSortsIt() {
		Container chest = chestAt(2, 64, 0);
		Container neighbour = chestAt(3, 64, 0);
		neighbour.setItem(4, new ItemStack(Items.APPLE, 1));
		chest.setItem(5, new ItemStack(Items.STONE, 3));
		chest.setItem(8, new ItemStack(Items.COBBLESTONE, 40));
		Sessions.writeRules("minecraft:overworld:2:64:0;minecraft:cobblestone");
		game.inventory().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
		game.inventory().setItem(9, new ItemStack(Items.COBBLESTONE, 30));
		game.inventory().setItem(40, new ItemStack(Items.COBBLESTONE, 5));
		game.inventory().setItem(20, new ItemStack(Items.DIRT, 7));
		// Only slot 9 is in the main inventory: 40 + 30 cobblestone = 70, sorted into 64 and 6 in
		// slots 0 and 1, then stone in slot 2.
		scan();
		assertTrue(game.inventory().getItem(9).isEmpty());
		assertEquals(10, game.inventory().getItem(0).getCount(), "the hotbar stays");
		assertEquals(5, game.inventory().getItem(40).getCount(), "the off-hand stays");
		assertEquals(7, game.inventory().getItem(20).getCount(), "items without a rule stay");
		assertEquals("64 minecraft:cobblestone", chest.getItem(0).toString());
		assertEquals("6 minecraft:cobblestone", chest.getItem(1).toString());
		assertEquals("3 minecraft:stone", chest.getItem(2).toString());
		assertTrue(chest.getItem(8).isEmpty());
		// The chest beside it at x 3 is placed as its own chest and keeps its apple.
		assertEquals("1 minecraft:apple", neighbour.getItem(4).toString(), "the single chest beside it is another chest");
	}

	@Test
	void breakingAChestForgetsItsRules() {
		chestAt(6, 64, 6);
		Sessions.writeRules("minecraft:overworld:6:64:6;minecraft:dirt", "minecraft:overworld:6:64:6;minecraft:stone", "minecraft:overworld:9:64:9;minecraft:dirt");
		game.breakBlock(new BlockPos(6, 64, 6));
		String rules = Sessions.read("inventorymanager_auto_deposit.txt");
		// Both rules for (6, 64, 6) go, while the rule for (9, 64, 9) is kept.
		assertFalse(rules.contains(":6:64:6;"), rules);
		assertTrue(rules.contains("minecraft:overworld:9:64:9;minecraft:dirt"), rules);
	}

	@Test
	void onlyChestsInRangeAndInThePlayersDimensionReceive() {
		Container far = chestAt(0, 64, 4);
		Container nether = chestAt(-2, 64, 0);
		Sessions.writeRules("minecraft:overworld:0:64:4;minecraft:dirt", "minecraft:the_nether:-2:64:0;minecraft:dirt");
		game.inventory().setItem(10, new ItemStack(Items.DIRT, 12));
		scan();
		// From (0.5, 64, 0.5) the chest at z 4 is out of range, and the nether rule never applies
		// in the overworld.
		assertEquals(12, game.inventory().getItem(10).getCount());
		assertTrue(far.isEmpty());
		assertTrue(nether.isEmpty());
		// One block further along z brings the chest into range for the second scan.
		game.moveTo(0.5, 64, 1.5);
		scan();
		assertTrue(game.inventory().getItem(10).isEmpty(), "three blocks away is in range");
		assertEquals(12, far.getItem(0).getCount());
	}

	@Test
	void aDoubleChestIsOneSortedView() {
		BlockPos rightPos = new BlockPos(2, 65, -2);
		BlockPos leftPos = new BlockPos(1, 65, -2);
		game.placeBlock(rightPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT));
		game.placeBlock(leftPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT));
		Container right = game.container(rightPos);
		Container left = game.container(leftPos);
		for (int i = 0; i < 27; i++) right.setItem(i, new ItemStack(Items.STONE, 64));
		left.setItem(3, new ItemStack(Items.APPLE, 2));
		// The rule names only the right half, and the deposit fills the whole double chest.
		Sessions.writeRules("minecraft:overworld:2:65:-2;minecraft:bread");
		game.inventory().setItem(11, new ItemStack(Items.BREAD, 20));
		scan();
		assertTrue(game.inventory().getItem(11).isEmpty());
		// The right half comes first: apple in 0, bread in 1, then 27 stone stacks fill right 2 to
		// 26 (25) and left 0 to 1 (2), leaving left 2 and 3 empty.
		assertEquals("2 minecraft:apple", right.getItem(0).toString(), "sorted by id across both halves, the right half first");
		assertEquals("20 minecraft:bread", right.getItem(1).toString());
		assertEquals("64 minecraft:stone", left.getItem(1).toString());
		assertTrue(left.getItem(2).isEmpty());
		assertTrue(left.getItem(3).isEmpty());
	}

	@Test
	void aRuleWhoseBlockIsNoLongerAContainerIsDropped() {
		BlockPos pos = new BlockPos(-1, 64, 1);
		chestAt(-1, 64, 1);
		// Comment, blank and malformed lines sit among the rules; the position's chest is then
		// replaced by stone.
		Sessions.writeRules("# comment", "", "minecraft:overworld:-1:64:1;minecraft:dirt", "not a rule", "overworld:-200:64:200;minecraft:stone");
		game.placeBlock(pos, Blocks.STONE.defaultBlockState());
		scan();
		String rules = Sessions.read("inventorymanager_auto_deposit.txt");
		assertFalse(rules.contains(":-1:64:1;"), rules);
		assertTrue(rules.contains("overworld:-200:64:200;minecraft:stone"), "rules out of range are kept: " + rules);
		// The malformed line is gone from the rewritten file, while the rule for -200 survives.
		assertFalse(rules.contains("not a rule"), rules);
	}
}
