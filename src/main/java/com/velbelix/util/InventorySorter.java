package com.velbelix.util;

import com.velbelix.config.InventoryConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side sorting, restacking, favourites and auto refill. Every move is a click sent through
 * the game mode (handleInventoryMouseClick), as the server applies it; no slot is written here.
 */
public final class InventorySorter {
	private InventorySorter() {
	}

	private static final int OFFHAND_SLOT = 40;

	// Sort asked with R, run on a later tick while that menu is still open.
	private static AbstractContainerMenu scheduledMenu;

	// Favourites: an item id per hotbar slot (0..8), then the off-hand (index 9). "" = none.
	private static final String[] FAVORITES = new String[10];
	private static boolean favoritesLoaded = false;

	// Hotbar (0..8) and off-hand (index 9) as seen on the last refill tick.
	private static final ItemStack[] LAST_SEEN = new ItemStack[10];
	private static final int[] LAST_TOTAL = new int[10];

	public static void scheduleSortCurrentScreen(Minecraft client) {
		if (client.player != null && client.screen instanceof AbstractContainerScreen<?> screen) {
			scheduledMenu = screen.getMenu();
		}
	}

	public static void tickScheduledSort(Minecraft client) {
		AbstractContainerMenu menu = scheduledMenu;
		scheduledMenu = null;
		if (menu == null || client.player == null || client.player.containerMenu != menu) {
			return;
		}
		if (menu == client.player.inventoryMenu) {
			sortPlayerInventory(client);
		} else if (ChestButtonActions.isSupportedChestScreen(client, client.screen)) {
			sortCurrentContainer(client);
		}
	}

	/** Main inventory only (slots 9..35): the hotbar keeps its place. */
	public static void sortPlayerInventory(Minecraft client) {
		if (client.player == null) return;
		sortMenuSlots(client, inventoryMenuSlots(client, 9, 36));
	}

	/** The open container's own slots, with sortChest on. */
	public static void sortCurrentContainer(Minecraft client) {
		if (client.player == null || !InventoryConfig.get("sortChest")) return;
		AbstractContainerMenu menu = client.player.containerMenu;
		List<Integer> slots = new ArrayList<>();
		for (Slot slot : menu.slots) {
			if (slot.container != client.player.getInventory()) slots.add(slot.index);
		}
		if (menu != client.player.inventoryMenu) sortMenuSlots(client, slots);
	}

	public static void restackPlayerInventory(Minecraft client) {
		if (client.player == null) return;
		mergeMenuSlots(client, inventoryMenuSlots(client, 0, 36));
	}

	public static boolean shouldBlockCreativeSorting(Minecraft client) {
		return client.player != null && client.player.isCreative();
	}

	/**
	 * Sorts the given menu slots into AutoDepositManager's order, written in the order the list
	 * gives: partial stacks are merged first, then each place is filled from the slot holding its
	 * stack by a pick-up, a click and a put-back.
	 */
	public static void sortMenuSlots(Minecraft client, List<Integer> order) {
		AbstractContainerMenu menu = client.player.containerMenu;
		if (!menu.getCarried().isEmpty() || client.gameMode == null) return;
		mergeMenuSlots(client, order);
		List<ItemStack> current = new ArrayList<>();
		for (int index : order) current.add(menu.slots.get(index).getItem());
		List<ItemStack> target = AutoDepositManager.mergedAndSorted(current);
		for (int place = 0; place < target.size() && place < order.size(); place++) {
			int here = order.get(place);
			if (ItemStack.matches(menu.slots.get(here).getItem(), target.get(place))) continue;
			for (int later = place + 1; later < order.size(); later++) {
				int there = order.get(later);
				ItemStack found = menu.slots.get(there).getItem();
				if (!ItemStack.matches(found, target.get(place))) continue;
				ItemStack held = menu.slots.get(here).getItem();
				// Two stacks of one item would merge rather than swap, so the bigger is picked up first.
				boolean pickHere = ItemStack.isSameItemSameComponents(held, found) && held.getCount() > found.getCount();
				click(client, pickHere ? here : there, 0, ClickType.PICKUP);
				click(client, pickHere ? there : here, 0, ClickType.PICKUP);
				click(client, pickHere ? here : there, 0, ClickType.PICKUP);
				break;
			}
		}
	}

	/** Tops up each partial stack from later stacks of the same item and components. */
	private static void mergeMenuSlots(Minecraft client, List<Integer> order) {
		AbstractContainerMenu menu = client.player.containerMenu;
		if (!menu.getCarried().isEmpty() || client.gameMode == null) return;
		for (int place = 0; place < order.size(); place++) {
			Slot slot = menu.slots.get(order.get(place));
			for (int later = place + 1; later < order.size(); later++) {
				ItemStack stack = slot.getItem();
				if (stack.isEmpty() || stack.getCount() >= slot.getMaxStackSize(stack)) break;
				int there = order.get(later);
				if (!ItemStack.isSameItemSameComponents(stack, menu.slots.get(there).getItem())) continue;
				click(client, there, 0, ClickType.PICKUP);
				click(client, slot.index, 0, ClickType.PICKUP);
				click(client, there, 0, ClickType.PICKUP);
			}
		}
	}

	static void click(Minecraft client, int menuSlot, int button, ClickType type) {
		client.gameMode.handleInventoryMouseClick(client.player.containerMenu.containerId, menuSlot, button, type, client.player);
	}

	/** Menu indices of the player's inventory slots from..to-1, in inventory order. */
	private static List<Integer> inventoryMenuSlots(Minecraft client, int from, int to) {
		List<Integer> result = new ArrayList<>();
		for (int inventorySlot = from; inventorySlot < to; inventorySlot++) {
			int index = menuSlotOf(client, inventorySlot);
			if (index >= 0) result.add(index);
		}
		return result;
	}

	private static int menuSlotOf(Minecraft client, int inventorySlot) {
		for (Slot slot : client.player.containerMenu.slots) {
			if (slot.container == client.player.getInventory() && slot.getContainerSlot() == inventorySlot) return slot.index;
		}
		return -1;
	}

	private static String itemId(ItemStack stack) {
		return stack == null || stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
	}

	// ---- Favourites ----

	/**
	 * V: marks or unmarks the item of the selected hotbar slot; on an inventory screen, of the
	 * hotbar or off-hand slot under the mouse, if there is one.
	 */
	public static void toggleFavorite(Minecraft client) {
		if (client.player == null || InventoryConfig.get("favoriteEditLock")) return;
		Inventory inventory = client.player.getInventory();
		int inventorySlot = inventory.getSelectedSlot();
		Slot hovered = client.screen instanceof AbstractContainerScreen<?> screen ? screen.getSlotUnderMouse() : null;
		if (hovered != null && hovered.container == inventory && (hovered.getContainerSlot() < 9 || hovered.getContainerSlot() == OFFHAND_SLOT)) {
			inventorySlot = hovered.getContainerSlot();
		}
		String id = itemId(inventory.getItem(inventorySlot));
		if (id.isEmpty()) return;
		loadFavorites();
		int index = inventorySlot == OFFHAND_SLOT ? 9 : inventorySlot;
		FAVORITES[index] = id.equals(FAVORITES[index]) ? "" : id;
		saveFavorites();
	}

	/** B: brings each favourite item from the inventory into its slot. */
	public static void applyFavorites(Minecraft client) {
		if (client.player == null) return;
		loadFavorites();
		Inventory inventory = client.player.getInventory();
		for (int index = 0; index < FAVORITES.length; index++) {
			int home = index == 9 ? OFFHAND_SLOT : index;
			String id = FAVORITES[index];
			if (id.isEmpty() || id.equals(itemId(inventory.getItem(home)))) continue;
			int source = findForFavorite(inventory, id);
			int menuSlot = source < 0 ? -1 : menuSlotOf(client, source);
			if (menuSlot >= 0) click(client, menuSlot, home, ClickType.SWAP);
		}
	}

	/** The main inventory first, then hotbar slots and off-hand that do not hold their own favourite. */
	private static int findForFavorite(Inventory inventory, String id) {
		for (int slot = 9; slot < 36; slot++) {
			if (id.equals(itemId(inventory.getItem(slot)))) return slot;
		}
		for (int index = 0; index < FAVORITES.length; index++) {
			int slot = index == 9 ? OFFHAND_SLOT : index;
			String here = itemId(inventory.getItem(slot));
			if (id.equals(here) && !here.equals(FAVORITES[index])) return slot;
		}
		return -1;
	}

	/** slot: 0..8 for the hotbar, -1 for the off-hand. */
	public static void removeFavoriteFromSlot(Minecraft client, int slot) {
		if (InventoryConfig.get("favoriteEditLock") || slot < -1 || slot > 8) return;
		loadFavorites();
		FAVORITES[slot == -1 ? 9 : slot] = "";
		saveFavorites();
	}

	public static void clearFavorites(Minecraft client) {
		if (InventoryConfig.get("favoriteEditLock")) return;
		loadFavorites();
		Arrays.fill(FAVORITES, "");
		saveFavorites();
	}

	/** Ten lines: "Slot 1: minecraft:diamond_sword" .. "Slot 9: vide", then "Main secondaire: ...". */
	public static List<String> favoriteOverviewLines(Minecraft client) {
		loadFavorites();
		List<String> lines = new ArrayList<>();
		for (int index = 0; index < FAVORITES.length; index++) {
			String value = FAVORITES[index].isEmpty() ? "vide" : FAVORITES[index];
			lines.add((index == 9 ? "Main secondaire" : "Slot " + (index + 1)) + ": " + value);
		}
		return lines;
	}

	/** One "slot;itemId" line per favourite, slot 0..8 or "offhand"; read once. */
	private static void loadFavorites() {
		if (favoritesLoaded) return;
		favoritesLoaded = true;
		Arrays.fill(FAVORITES, "");
		File file = favoritesFile();
		if (!file.exists()) return;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] parts = line.split(";", 2);
				if (parts.length < 2) continue;
				int index = "offhand".equals(parts[0].trim()) ? 9 : parseSlot(parts[0]);
				if (index >= 0) FAVORITES[index] = parts[1].trim();
			}
		} catch (Throwable t) {
			System.out.println("[Inventory Manager FAVORITES] Lecture impossible : " + t.getClass().getSimpleName());
		}
	}

	private static int parseSlot(String text) {
		try {
			int slot = Integer.parseInt(text.trim());
			return slot >= 0 && slot <= 8 ? slot : -1;
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	private static void saveFavorites() {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(favoritesFile()))) {
			writer.write("# Inventory Manager favorites");
			writer.newLine();
			writer.write("# slot;itemId");
			writer.newLine();
			for (int index = 0; index < FAVORITES.length; index++) {
				if (FAVORITES[index].isEmpty()) continue;
				writer.write((index == 9 ? "offhand" : String.valueOf(index)) + ";" + FAVORITES[index].replace(';', ','));
				writer.newLine();
			}
		} catch (Throwable t) {
			System.out.println("[Inventory Manager FAVORITES] Sauvegarde impossible : " + t.getClass().getSimpleName());
		}
	}

	private static File favoritesFile() {
		File configDir = FabricLoader.getInstance().getConfigDir().toFile();
		if (!configDir.exists()) configDir.mkdirs();
		return new File(configDir, "inventorymanager_favorites.txt");
	}

	// ---- Auto refill ----

	/**
	 * A hotbar stack used up since the last tick (gone, and fewer of that item in the whole
	 * inventory) is refilled from the main inventory with the same item; with shield on, so is a
	 * broken off-hand shield. Nothing is refilled while a container screen is open, where items
	 * move out of the inventory without being used.
	 */
	public static void tickAutoRefill(Minecraft client) {
		if (client.player == null) return;
		Inventory inventory = client.player.getInventory();
		boolean containerOpen = client.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() != client.player.inventoryMenu;
		for (int index = 0; index < LAST_SEEN.length; index++) {
			int slot = index == 9 ? OFFHAND_SLOT : index;
			ItemStack before = LAST_SEEN[index];
			boolean usedUp = before != null && !before.isEmpty() && inventory.getItem(slot).isEmpty() && countOf(inventory, before) < LAST_TOTAL[index];
			boolean refills = index < 9 || InventoryConfig.get("shield") && "minecraft:shield".equals(itemId(before));
			if (usedUp && refills && !containerOpen) {
				for (int source = 9; source < 36; source++) {
					if (!ItemStack.isSameItem(inventory.getItem(source), before)) continue;
					int menuSlot = menuSlotOf(client, source);
					if (menuSlot >= 0) click(client, menuSlot, slot, ClickType.SWAP);
					break;
				}
			}
			LAST_SEEN[index] = inventory.getItem(slot).copy();
			LAST_TOTAL[index] = countOf(inventory, LAST_SEEN[index]);
		}
	}

	private static int countOf(Inventory inventory, ItemStack like) {
		int total = 0;
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			if (!like.isEmpty() && ItemStack.isSameItem(inventory.getItem(slot), like)) total += inventory.getItem(slot).getCount();
		}
		return total;
	}
}
