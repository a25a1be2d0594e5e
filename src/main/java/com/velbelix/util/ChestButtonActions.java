package com.velbelix.util;

import com.velbelix.config.InventoryConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;

/**
 * What the buttons of a storage screen do: chest, double chest, barrel and shulker box screens,
 * whose menu is the container's own rows of 9 followed by the player's 36 slots.
 */
public final class ChestButtonActions {
	private ChestButtonActions() {
	}

	private static final int PLAYER_SLOTS = 36;

	public static boolean isSupportedChestScreen(Minecraft client, Screen screen) {
		return screen instanceof AbstractContainerScreen<?> containerScreen
				&& (containerScreen.getMenu() instanceof ChestMenu || containerScreen.getMenu() instanceof ShulkerBoxMenu);
	}

	/** Sorted container slots written row by row. */
	public static void sortContainerRows() {
		sortContainer(false);
	}

	/** Sorted container slots written column by column: for 9x3, indices 0, 9, 18, 1, 10, 19, ... */
	public static void sortContainerColumns() {
		sortContainer(true);
	}

	private static void sortContainer(boolean byColumn) {
		Minecraft client = Minecraft.getInstance();
		AbstractContainerMenu menu = openMenu(client);
		if (menu == null || !InventoryConfig.get("sortChest")) return;
		int size = menu.slots.size() - PLAYER_SLOTS;
		int rows = size / 9;
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < size; i++) order.add(byColumn ? (i % rows) * 9 + i / rows : i);
		InventorySorter.sortMenuSlots(client, order);
	}

	public static void moveContainerToInventory() {
		Minecraft client = Minecraft.getInstance();
		AbstractContainerMenu menu = openMenu(client);
		if (menu == null) return;
		for (int i = 0; i < menu.slots.size() - PLAYER_SLOTS; i++) {
			if (menu.slots.get(i).hasItem()) InventorySorter.click(client, i, 0, ClickType.QUICK_MOVE);
		}
	}

	/** The hotbar goes too only with storeHotbar on. */
	public static void moveInventoryToContainer() {
		Minecraft client = Minecraft.getInstance();
		AbstractContainerMenu menu = openMenu(client);
		if (menu == null) return;
		boolean hotbar = InventoryConfig.get("storeHotbar");
		for (int i = menu.slots.size() - PLAYER_SLOTS; i < menu.slots.size(); i++) {
			Slot slot = menu.slots.get(i);
			if (slot.hasItem() && (hotbar || slot.getContainerSlot() >= 9)) InventorySorter.click(client, i, 0, ClickType.QUICK_MOVE);
		}
	}

	/** The player's open storage menu, when its screen is a supported one. */
	private static AbstractContainerMenu openMenu(Minecraft client) {
		if (client == null || client.player == null || client.gameMode == null || !isSupportedChestScreen(client, client.screen)) return null;
		return client.player.containerMenu;
	}
}
