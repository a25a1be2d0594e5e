package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector.SubmittedItem;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import standin.Game;

/** J20: the icons of named chests drawn in the world, on the chosen face, within the icon range. */
class ChestIconsTest {
	/** The pose of an icon anchored at world (x, y, z), turned to yaw, rotated by rotation, seen from the player's eyes at (0.5, 65.62, 0.5). */
	private static Matrix4f pose(double x, double y, double z, float yaw, float rotation) {
		return new Matrix4f().translate((float) (x - 0.5), (float) (y - 65.62), (float) (z - 0.5))
				.rotateY((float) Math.toRadians(yaw)).rotateZ((float) Math.toRadians(rotation)).scale(0.5F);
	}

	@Test
	void namedChestsWithAnIconWithinRangeAreDrawnOnTheirChosenFace() throws Exception {
		Game game = Sessions.start("chestIconRenderRangeBlocks=6");
		Files.writeString(Sessions.CONFIG.resolve("inventorymanager_chests.txt"), String.join("\n",
				"minecraft:overworld;2;64;0;Ores;minecraft:diamond;90;front",
				"minecraft:overworld;0;64;3;Food;minecraft:bread;0;left",
				"minecraft:overworld;0;64;-3;Plain;;0;front",
				"minecraft:overworld;7;64;0;Far;minecraft:apple;0;front",
				"minecraft:overworld;2;64;-5;Pair;minecraft:iron_ingot;0;front"));
		game.placeBlock(new BlockPos(2, 64, 0), Blocks.CHEST.defaultBlockState());
		game.placeBlock(new BlockPos(0, 64, 3), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.EAST));
		game.placeBlock(new BlockPos(0, 64, -3), Blocks.CHEST.defaultBlockState());
		game.placeBlock(new BlockPos(7, 64, 0), Blocks.CHEST.defaultBlockState());
		// Two double chests facing north side by side: the icon's chest is the right half at x = 2, its left half at x = 1.
		for (int x = 1; x <= 4; x++) game.placeBlock(new BlockPos(x, 64, -5), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, x % 2 == 1 ? ChestType.LEFT : ChestType.RIGHT));
		game.moveTo(0.5, 64, 0.5);

		game.moveTo(1000.5, 64, 0.5);
		game.renderWorld();
		game.moveTo(0.5, 64, 0.5);
		List<SubmittedItem> items = game.renderWorld();
		assertEquals(3, items.size(), "no icon for the chest without one, nor for the one 7 blocks away; chunks the client had not loaded kept theirs");
		assertEquals(OverlayTexture.NO_OVERLAY, items.get(0).overlay());
		assertEquals(Items.DIAMOND, items.get(0).stack().getItem());
		// Facing north: on the north face (z = 0), turned by 90 degrees.
		assertTrue(items.get(0).pose().equals(pose(2.5, 64.48, 0.01, 180, 90), 1e-3F), items.get(0).pose().toString());
		assertEquals(Items.BREAD, items.get(1).stack().getItem());
		// Facing east, placed left: on the south face (z = 4).
		assertTrue(items.get(1).pose().equals(pose(0.5, 64.48, 4.005, 0, 0), 1e-3F), items.get(1).pose().toString());
		// On the seam between x = 1 and x = 2, not on the one with the next pair's left half.
		assertTrue(items.get(2).pose().equals(pose(2, 64.48, -4.99, 180, 0), 1e-3F), items.get(2).pose().toString());
	}
}
