/*
 * Hooks the server side of auto deposit into Fabric events. Settings load once at startup. Each
 * block a player breaks asks AutoDepositManager to clear the chest entry at that position, keyed
 * by the level's dimension id text. Every server tick ends with AutoDepositManager.serverTick.
 */
package com.velbelix;

import com.velbelix.config.InventoryConfig;
import com.velbelix.util.AutoDepositManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class InventoryManagerServer implements ModInitializer {

	@Override
	public void onInitialize() {
		InventoryConfig.load();
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			try {
				// Any error here is swallowed, so a failing chest lookup can never disturb the
				// block break itself.
				AutoDepositManager.clearServerChestAt(dimensionId(world), pos);
			} catch (Throwable ignored) {
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Only the first load() reads the file, because the loaded flag stays true. This
			// per-tick call is therefore cheap, but edits to the file while the server runs are
			// not picked up.
			InventoryConfig.load();
			AutoDepositManager.serverTick(server);
		});

		System.out.println("[Inventory Manager] Server auto deposit loaded.");
	}

	/**
	 * Reads the id through the Level's dimension key. Falls back to the dimension's own text, then
	 * to "unknown_dimension", so the lookup never throws.
	 */
	private static String dimensionId(Object world) {
		try {
			ResourceKey<Level> dimension = world instanceof Level level ? level.dimension() : null;
			Object id = dimension == null ? null : dimension.location();
			if (id != null) return id.toString();
			if (dimension != null) return dimension.toString();
		} catch (Throwable ignored) {
		}
		return "unknown_dimension";
	}
}
