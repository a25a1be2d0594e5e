/*
 * Writes a settings file with out-of-range numbers, odd boolean spellings, a comment and unknown
 * lines, starts the game, then checks what InventoryConfig reads and what a save writes back.
 */
package com.velbelix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import standin.Game;

/** The settings file as the mod reads it at start and writes it back. */
class InventoryConfigTest {
	@Test
	void rangesAreClampedAndUnknownValuesReadAsFalse() throws Exception {
		// The file is written directly rather than through Sessions.start, so the game reads
		// exactly this text when it starts.
		Path file = Files.createDirectories(Path.of("config")).resolve("inventorymanager_settings.properties");
		Files.writeString(file, "# mine\nautoDepositRangeBlocks=80\nchestIconRenderRangeBlocks=0\nsortInventory=yes\nrestack=TRUE\nmystery=true\nnoEquals\n");
		Game.start();
		// 80 reads as 50, the top of the range.
		assertEquals(50, InventoryConfig.autoDepositRangeBlocks());
		// 0 reads as 1, the bottom of the range.
		assertEquals(1, InventoryConfig.chestIconRenderRangeBlocks());
		// "yes" is not read as true, while "TRUE" is, so only the word true counts, in any case.
		assertFalse(InventoryConfig.get("sortInventory"));
		assertTrue(InventoryConfig.get("restack"));
		assertFalse(InventoryConfig.get("mystery"));

		// The setter clamps 0 to 1 too, and the save writes parsed values: sortInventory becomes
		// false and the unknown key is dropped.
		InventoryConfig.setAutoDepositRangeBlocks(0, true);
		String saved = Files.readString(file);
		assertTrue(saved.contains("autoDepositRangeBlocks=1\n"), saved);
		assertTrue(saved.contains("sortInventory=false\n"), saved);
		assertFalse(saved.contains("mystery"), saved);
	}
}
