/*
 * Keeps per-chest lists of allowed item ids in one text file and, on the server, moves matching
 * stacks from nearby players' main inventories into those chests. The client side (tick,
 * toggleItem, clearChest and the query methods) edits CHEST_ITEMS, while serverTick and
 * clearServerChestAt work from SERVER_CHEST_ITEMS. Both maps are reread from the shared file when
 * its modification time changes, and client edits are also copied straight into the server map.
 * Each server scan opens a view over a chest, plus its other half for a double chest, and merges
 * items in. It then compacts and sorts the container unless it is a shulker box. Rules whose
 * position no longer holds a container are dropped by either side and the file is rewritten.
 */
package com.velbelix.util;

import com.velbelix.config.InventoryConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Holds only static state, so client and server code running in one process share the same maps
 * and counters.
 */
public final class AutoDepositManager {
	private AutoDepositManager() {
	}

	// Data model:
	// key = normalized dimension + ":x:y:z"
	// value = allowed itemId values for this exact chest. Empty = no auto-deposit.
	private static final Map<String, LinkedHashSet<String>> CHEST_ITEMS = new LinkedHashMap<>();
	/**
	 * Set by the first load, so the client map is read at least once even when the file is missing
	 * and its time equals the initial -1.
	 */
	private static boolean loaded = false;
	/**
	 * Modification time of the file when CHEST_ITEMS was last read or written; -1 means the file
	 * was absent or has not been read yet.
	 */
	private static long lastClientFileModified = -1L;

	// Server-side cache.
	private static final Map<String, LinkedHashSet<String>> SERVER_CHEST_ITEMS = new LinkedHashMap<>();
	/**
	 * Same for the server map, but with no loaded flag: a missing file at start reports -1, which
	 * equals this value, so nothing is read.
	 */
	private static long lastServerFileModified = -1L;
	/**
	 * Ticks left before the next server scan; reset to SERVER_SCAN_INTERVAL_TICKS after each scan,
	 * so a scan runs on every eleventh unsuppressed server tick.
	 */
	private static int serverTickCooldown = 0;
	/**
	 * While above zero, serverTick does nothing, not even counting down the scan cooldown.
	 */
	private static int serverTransferSuppressTicks = 0;
	/**
	 * Client counterpart of serverTickCooldown for the missing-chest cleanup, reset to 10, so
	 * cleanup runs on every eleventh client tick.
	 */
	private static int clientCleanupCooldown = 0;

	private static final int SERVER_SCAN_INTERVAL_TICKS = 10;
	/**
	 * Caps the stacks moved for one player in one scan across all chests; a partly moved stack
	 * counts as one.
	 */
	private static final int MAX_STACKS_PER_PLAYER_PER_SCAN = 4;

	/**
	 * Reloads the client rules on every call if the file changed, then runs the cleanup only when
	 * the cooldown has reached zero.
	 */
	public static void tick(Minecraft client) {
		if (client == null || client.player == null) {
			return;
		}
		load(client);
		if (clientCleanupCooldown > 0) {
			clientCleanupCooldown--;
			return;
		}
		clientCleanupCooldown = 10;
		cleanupClientMissingChests(client);
	}

	public static void suppressServerAutoDepositTicks(int ticks) {
		// Keeps the larger of the current and requested counts, so a short request never shortens
		// a longer pause; negative requests count as 0.
		serverTransferSuppressTicks = Math.max(serverTransferSuppressTicks, Math.max(0, ticks));
	}

	public static void serverTick(MinecraftServer server) {
		if (server == null) {
			return;
		}
		// Suppression is checked before the cooldown, so the cooldown stays frozen while
		// suppressed.
		if (serverTransferSuppressTicks > 0) {
			serverTransferSuppressTicks--;
			return;
		}
		if (serverTickCooldown > 0) {
			serverTickCooldown--;
			return;
		}
		// The cooldown is reset before the checks below, so a disabled feature or an empty rule
		// set still waits a full interval before the next check.
		serverTickCooldown = SERVER_SCAN_INTERVAL_TICKS;

		// Config and rules are reread once per scan rather than on every tick.
		InventoryConfig.load();
		if (!InventoryConfig.autoDepositEnabled) {
			return;
		}

		loadServerRules();
		if (SERVER_CHEST_ITEMS.isEmpty()) {
			return;
		}

		int range = InventoryConfig.autoDepositRangeBlocks();
		// Squared once so it can be compared with distSqr; a range of 8 blocks gives 64.
		int rangeSq = range * range;

		// A failure logs and ends this scan for the remaining players; the next interval starts
		// over.
		try {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				if (player == null || player.isSpectator()) {
					continue;
				}
				depositForPlayer(player, rangeSq);
			}
		} catch (Throwable t) {
			System.out.println("[Inventory Manager AUTO DEPOSIT] Tick serveur impossible : " + t.getClass().getSimpleName() + " - " + t.getMessage());
		}
	}

	private static void depositForPlayer(ServerPlayer player, int rangeSq) {
		String playerDimension = normalizeDimension(player.level().dimension().toString());
		BlockPos playerPos = player.blockPosition();
		int movedStacks = 0;
		boolean removedStaleRule = false;
		Set<BlockPos> alreadyHandled = new LinkedHashSet<>();

		// Iterates over a copy because stale entries are removed from SERVER_CHEST_ITEMS inside
		// the loop.
		for (Map.Entry<String, LinkedHashSet<String>> entry : new ArrayList<>(SERVER_CHEST_ITEMS.entrySet())) {
			if (movedStacks >= MAX_STACKS_PER_PLAYER_PER_SCAN) {
				break;
			}
			ChestRule rule = parseChestKey(entry.getKey());
			// Malformed keys give a null rule and are skipped here, not removed.
			if (rule == null || !sameDimension(playerDimension, normalizeDimension(rule.dimension()))) {
				continue;
			}
			BlockPos chestPos = new BlockPos(rule.x(), rule.y(), rule.z());
			// alreadyHandled holds both halves of each chest filled so far, so a second rule
			// naming the other half of the same double chest is skipped in this scan.
			if (playerPos.distSqr(chestPos) > rangeSq || alreadyHandled.contains(chestPos)) {
				continue;
			}

			MultiContainer target = createChestView(player.level(), chestPos);
			// No container, or one with zero slots, means the chest is gone: the rule is removed
			// and the file is saved once after the loop.
			if (target == null || target.size() <= 0) {
				SERVER_CHEST_ITEMS.remove(entry.getKey());
				removedStaleRule = true;
				continue;
			}
			alreadyHandled.add(target.firstPos());
			if (target.secondPos() != null) {
				alreadyHandled.add(target.secondPos());
			}

			// Passes only the remaining budget; for example, after 3 stacks went into an earlier
			// chest, at most 1 more may move here.
			int moved = moveAllowedItems(player, target, entry.getValue(), MAX_STACKS_PER_PLAYER_PER_SCAN - movedStacks);
			if (moved > 0) {
				// Classic chests: compact/sort automatically after receiving items.
				// Shulker boxes keep their original disorganized state.
				if (!target.isShulker()) {
					compactAndSort(target);
				}
				target.setChanged();
				// Pushes the player's changed inventory through the open menu so the client sees
				// the removed stacks.
				broadcastChangedInventory(player);
			}
			movedStacks += moved;
		}

		if (removedStaleRule) {
			saveServerRules();
		}
	}


	/**
	 * Drops client rules within max(50, deposit range) blocks in the player's dimension whose
	 * position, in a chunk the client has loaded, shows no container.
	 */
	private static void cleanupClientMissingChests(Minecraft client) {
		if (client == null || client.player == null || client.level == null) {
			return;
		}
		if (CHEST_ITEMS.isEmpty()) {
			return;
		}
		String playerDimension = normalizeDimension(client.level.dimension().toString());
		BlockPos playerPos = client.player.blockPosition();
		// The radius is at least 50 blocks even when the deposit range is smaller.
		int cleanupRange = Math.max(50, InventoryConfig.autoDepositRangeBlocks());
		int cleanupRangeSq = cleanupRange * cleanupRange;
		boolean changed = false;
		for (String chestKey : new ArrayList<>(CHEST_ITEMS.keySet())) {
			ChestRule rule = parseChestKey(chestKey);
			if (rule == null || !sameDimension(playerDimension, normalizeDimension(rule.dimension()))) {
				continue;
			}
			BlockPos chestPos = new BlockPos(rule.x(), rule.y(), rule.z());
			// Positions in chunks the client has not loaded are skipped, so a chest outside the
			// client's view is not taken for a missing one.
			if (playerPos.distSqr(chestPos) > cleanupRangeSq || !client.level.isLoaded(chestPos)) {
				continue;
			}
			MultiContainer target = createChestView(client.level, chestPos);
			if (target != null && target.size() > 0) {
				continue;
			}
			CHEST_ITEMS.remove(chestKey);
			changed = true;
		}
		if (changed) {
			// Rewrites the shared file; the server side picks the change up when it sees the new
			// modification time.
			save(client);
		}
	}

	private static int moveAllowedItems(ServerPlayer player, MultiContainer target, Set<String> allowedItems, int maxStacks) {
		if (allowedItems == null || allowedItems.isEmpty() || maxStacks <= 0) {
			return 0;
		}

		Inventory inventory = player.getInventory();
		int movedStacks = 0;

		// Main inventory only. Hotbar remains untouched.
		int start = 9;
		// Slots 9 to 35 are the main inventory; the hotbar slots 0 to 8 and every slot above 35
		// are skipped, and the min bounds a smaller inventory.
		int end = Math.min(35, inventory.getContainerSize() - 1);

		for (int playerSlot = start; playerSlot <= end && movedStacks < maxStacks; playerSlot++) {
			ItemStack source = inventory.getItem(playerSlot);
			if (source == null || source.isEmpty()) {
				continue;
			}
			// Matching is by registry id only, so a listed item qualifies whatever components its
			// stack carries.
			String itemId = itemId(source);
			if (!allowedItems.contains(itemId)) {
				continue;
			}

			int before = source.getCount();
			// moveStackIntoContainer shrinks source in place, so the before and after counts
			// measure what moved.
			moveStackIntoContainer(source, target);
			int after = source.getCount();

			if (after <= 0) {
				// A fully moved stack leaves an explicitly cleared slot.
				inventory.setItem(playerSlot, ItemStack.EMPTY);
			}

			// A stack counts once whether all or part of it moved; 64 stone into a chest with room
			// for 10 leaves 54 and counts 1.
			if (after < before) {
				movedStacks++;
				inventory.setChanged();
				target.setChanged();
			}
		}
		return movedStacks;
	}

	/**
	 * Two passes: first tops up non-empty slots holding the same item and components, then puts
	 * the rest into empty slots, each capped by the smaller of the item and container stack
	 * limits.
	 */
	private static void moveStackIntoContainer(ItemStack source, MultiContainer target) {
		if (source == null || source.isEmpty() || target == null) {
			return;
		}

		// Merge with existing compatible stacks first.
		for (int i = 0; i < target.size(); i++) {
			if (source.isEmpty()) {
				return;
			}
			ItemStack existing = target.getItem(i);
			if (existing == null || existing.isEmpty() || !target.canPlaceItem(i, source)) {
				continue;
			}
			if (ItemStack.isSameItemSameComponents(existing, source)) {
				// With 50 cobblestone present and a limit of 64, space is 14; a 20-item source
				// gives 14 and keeps 6 for later slots or the empty-slot pass.
				int max = Math.min(existing.getMaxStackSize(), target.getMaxStackSize());
				int space = max - existing.getCount();
				if (space > 0) {
					int move = Math.min(space, source.getCount());
					existing.grow(move);
					source.shrink(move);
					target.setChanged();
				}
			}
		}

		// Then fill empty slots.
		for (int i = 0; i < target.size(); i++) {
			if (source.isEmpty()) {
				return;
			}
			ItemStack existing = target.getItem(i);
			if (existing != null && !existing.isEmpty()) {
				continue;
			}
			if (!target.canPlaceItem(i, source)) {
				continue;
			}

			// Each empty slot takes at most one capped stack; the copy keeps the source's
			// components.
			int max = Math.min(source.getMaxStackSize(), target.getMaxStackSize());
			int move = Math.min(max, source.getCount());
			ItemStack placed = source.copy();
			placed.setCount(move);
			target.setItem(i, placed);
			source.shrink(move);
			target.setChanged();
		}
	}

	private static void broadcastChangedInventory(ServerPlayer player) {
		if (player == null) {
			return;
		}
		// Each step has its own try, so a failure while marking the inventory still lets the menu
		// broadcast run; the open container menu is preferred over the inventory menu.
		try {
			player.getInventory().setChanged();
		} catch (Throwable ignored) {
		}
		try {
			if (player.containerMenu != null) {
				player.containerMenu.broadcastChanges();
			} else if (player.inventoryMenu != null) {
				player.inventoryMenu.broadcastChanges();
			}
		} catch (Throwable ignored) {
		}
	}

	private static void compactAndSort(MultiContainer target) {
		if (target == null || target.size() <= 1) {
			return;
		}
		List<ItemStack> stacks = new ArrayList<>();
		for (int i = 0; i < target.size(); i++) {
			ItemStack stack = target.getItem(i);
			if (stack != null && !stack.isEmpty()) {
				stacks.add(stack);
			}
		}
		// mergedAndSorted returns copies, so clearing the slots next does not affect the stacks
		// being written back.
		stacks = mergedAndSorted(stacks);
		for (int i = 0; i < target.size(); i++) {
			target.setItem(i, ItemStack.EMPTY);
		}
		if (stacks.isEmpty()) {
			target.setChanged();
			return;
		}

		int slot = 0;
		for (ItemStack stack : stacks) {
			if (stack == null || stack.isEmpty()) {
				continue;
			}
			// Stops placing once every slot of the view is filled.
			if (slot >= target.size()) {
				break;
			}
			target.setItem(slot, stack);
			slot++;
		}
		target.setChanged();
	}

	/**
	 * Copies of the non-empty stacks, merged, then sorted by item id, component text and count
	 * descending: the order every sort of the mod uses.
	 */
	public static List<ItemStack> mergedAndSorted(List<ItemStack> items) {
		List<ItemStack> stacks = new ArrayList<>();
		for (ItemStack stack : items) {
			if (stack != null && !stack.isEmpty()) {
				addMergedStack(stacks, stack.copy());
			}
		}
		// Sort keys are the registry id and component text, both case-insensitive, then larger
		// counts first; 76 stone merges into 64 and 12, and both come before any minecraft:torch
		// stack.
		stacks.sort(Comparator
				.comparing(AutoDepositManager::itemId, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(AutoDepositManager::componentsKey, String.CASE_INSENSITIVE_ORDER)
				.thenComparing((ItemStack stack) -> stack.getCount(), Comparator.reverseOrder()));
		return stacks;
	}

	/**
	 * Fills matching entries up to the item's own stack limit, then appends the rest in
	 * limit-sized pieces; adding 50 cobblestone to a list holding 40 makes that entry 64 and
	 * appends 26.
	 */
	private static void addMergedStack(List<ItemStack> stacks, ItemStack incoming) {
		if (incoming == null || incoming.isEmpty()) {
			return;
		}
		for (ItemStack existing : stacks) {
			if (incoming.isEmpty()) {
				return;
			}
			if (existing == null || existing.isEmpty()) {
				continue;
			}
			if (ItemStack.isSameItemSameComponents(existing, incoming)) {
				int max = existing.getMaxStackSize();
				int space = max - existing.getCount();
				if (space <= 0) {
					continue;
				}
				int move = Math.min(space, incoming.getCount());
				existing.grow(move);
				incoming.shrink(move);
			}
		}
		while (!incoming.isEmpty()) {
			int move = Math.min(incoming.getMaxStackSize(), incoming.getCount());
			ItemStack copy = incoming.copy();
			copy.setCount(move);
			stacks.add(copy);
			incoming.shrink(move);
		}
	}

	/**
	 * Presents one or two containers as one slot range: indices below first's size go to first,
	 * the rest to second shifted down; with two 27-slot halves, index 30 is second's slot 3.
	 */
	private record MultiContainer(Container first, BlockPos firstPos, Container second, BlockPos secondPos) {
		boolean isShulker() {
			try {
				// A shulker box is detected by either half's class name containing shulker; any
				// failure counts as not a shulker.
				String name = first.getClass().getName().toLowerCase();
				if (name.contains("shulker")) {
					return true;
				}
				if (second != null) {
					String secondName = second.getClass().getName().toLowerCase();
					return secondName.contains("shulker");
				}
			} catch (Throwable ignored) {
			}
			return false;
		}

		int size() {
			return first.getContainerSize() + (second == null ? 0 : second.getContainerSize());
		}

		/**
		 * The smaller limit of the two halves is used so a stack fits in whichever half receives
		 * it.
		 */
		int getMaxStackSize() {
			int max = first.getMaxStackSize();
			if (second != null) {
				max = Math.min(max, second.getMaxStackSize());
			}
			return max;
		}

		ItemStack getItem(int index) {
			if (index < first.getContainerSize()) {
				return first.getItem(index);
			}
			if (second == null) {
				return ItemStack.EMPTY;
			}
			return second.getItem(index - first.getContainerSize());
		}

		void setItem(int index, ItemStack stack) {
			if (index < first.getContainerSize()) {
				first.setItem(index, stack);
			} else if (second != null) {
				second.setItem(index - first.getContainerSize(), stack);
			}
		}

		/**
		 * An index past first with no second half refuses placement; an exception from either
		 * container counts as allowed.
		 */
		boolean canPlaceItem(int index, ItemStack stack) {
			try {
				if (index < first.getContainerSize()) {
					return first.canPlaceItem(index, stack);
				}
				if (second == null) {
					return false;
				}
				return second.canPlaceItem(index - first.getContainerSize(), stack);
			} catch (Throwable ignored) {
				return true;
			}
		}

		void setChanged() {
			// Each half is marked in its own try, so a failure on one still marks the other.
			try {
				first.setChanged();
			} catch (Throwable ignored) {
			}
			if (second != null) {
				try {
					second.setChanged();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	/**
	 * Builds one indexed view over a chest and, for 27-slot containers, a neighbouring 27-slot
	 * container whose class name also contains "chest": for a chest block, only the half its type
	 * and facing point at, and none for a single chest. On the server the chunk is loaded first,
	 * so a chest in an unloaded chunk is not read as missing. Returns null when no container is at
	 * pos.
	 */
	private static MultiContainer createChestView(Level level, BlockPos pos) {
		if (level == null || pos == null) {
			return null;
		}
		try {
			if (level instanceof ServerLevel serverLevel) {
				serverLevel.getChunkAt(pos);
			}
		} catch (Throwable ignored) {
		}

		BlockEntity firstEntity = level.getBlockEntity(pos);
		if (!(firstEntity instanceof Container first)) {
			return null;
		}

		Container second = null;
		BlockPos secondPos = null;
		if (first.getContainerSize() == 27) {
			BlockState firstState = level.getBlockState(pos);
			// Blocks without the chest TYPE property try west, east, north and south in that order
			// and take the first matching neighbour.
			BlockPos[] neighbors = !firstState.hasProperty(ChestBlock.TYPE) ? new BlockPos[]{pos.west(), pos.east(), pos.north(), pos.south()}
					: firstState.getValue(ChestBlock.TYPE) == ChestType.SINGLE ? new BlockPos[0]
					: new BlockPos[]{pos.relative(ChestBlock.getConnectedDirection(firstState))};
			for (BlockPos neighborPos : neighbors) {
				try {
					if (level instanceof ServerLevel serverLevel) {
						serverLevel.getChunkAt(neighborPos);
					}
				} catch (Throwable ignored) {
				}
				BlockEntity neighborEntity = level.getBlockEntity(neighborPos);
				if (neighborEntity instanceof Container neighbor
						&& neighbor != first
						&& neighbor.getContainerSize() == 27
						&& looksLikeSameDoubleChest(firstEntity, neighborEntity)) {
					second = neighbor;
					secondPos = neighborPos;
					break;
				}
			}
		}

		if (second == null) {
			return new MultiContainer(first, pos, null, null);
		}

		// Keep Minecraft double-chest ordering when block states expose it.
		ChestType firstType = chestType(level, pos);
		ChestType secondType = chestType(level, secondPos);
		if (firstType == ChestType.RIGHT && secondType == ChestType.LEFT) {
			return new MultiContainer(first, pos, second, secondPos);
		}
		if (firstType == ChestType.LEFT && secondType == ChestType.RIGHT) {
			return new MultiContainer(second, secondPos, first, pos);
		}

		// Otherwise the half with the smaller x, then the smaller z, goes first; halves at x=4 and
		// x=5 give the x=4 block slots 0 to 26.
		boolean secondFirst = secondPos.getX() < pos.getX()
				|| (secondPos.getX() == pos.getX() && secondPos.getZ() < pos.getZ());
		if (secondFirst) {
			return new MultiContainer(second, secondPos, first, pos);
		}
		return new MultiContainer(first, pos, second, secondPos);
	}

	/**
	 * A position without a chest TYPE property, or a failed lookup, counts as SINGLE, which sends
	 * createChestView to the coordinate ordering.
	 */
	private static ChestType chestType(Level level, BlockPos pos) {
		if (level == null || pos == null) {
			return ChestType.SINGLE;
		}
		try {
			BlockState state = level.getBlockState(pos);
			if (state == null || !state.hasProperty(ChestBlock.TYPE)) {
				return ChestType.SINGLE;
			}
			return state.getValue(ChestBlock.TYPE);
		} catch (Throwable ignored) {
			return ChestType.SINGLE;
		}
	}

	/**
	 * A name check only: both class names must contain chest, and chest type or facing is not
	 * compared here.
	 */
	private static boolean looksLikeSameDoubleChest(BlockEntity first, BlockEntity second) {
		if (first == null || second == null) {
			return false;
		}
		String firstName = first.getClass().getName().toLowerCase();
		String secondName = second.getClass().getName().toLowerCase();
		return firstName.contains("chest") && secondName.contains("chest");
	}

	/**
	 * Used only as a sort key; missing or failing components give an empty key, which sorts first.
	 */
	private static String componentsKey(ItemStack stack) {
		if (stack == null || stack.isEmpty()) {
			return "";
		}
		try {
			Object components = stack.getComponents();
			return components == null ? "" : components.toString();
		} catch (Throwable ignored) {
			return "";
		}
	}

	/**
	 * Falls back to the item's own toString when the registry lookup throws.
	 */
	private static String itemId(ItemStack stack) {
		try {
			return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		} catch (Throwable ignored) {
			return stack.getItem().toString();
		}
	}

	private record ChestRule(String dimension, int x, int y, int z) {
	}

	/**
	 * Reads from the right, so the dimension may itself contain colons:
	 * minecraft:overworld:10:64:-5 gives dimension minecraft:overworld, x 10, y 64, z -5. Missing
	 * separators, non-numeric coordinates or a blank dimension give null.
	 */
	private static ChestRule parseChestKey(String key) {
		if (key == null || key.isBlank()) {
			return null;
		}
		try {
			int zSep = key.lastIndexOf(':');
			if (zSep < 0) {
				return null;
			}
			int z = Integer.parseInt(key.substring(zSep + 1).trim());
			int ySep = key.lastIndexOf(':', zSep - 1);
			if (ySep < 0) {
				return null;
			}
			int y = Integer.parseInt(key.substring(ySep + 1, zSep).trim());
			int xSep = key.lastIndexOf(':', ySep - 1);
			if (xSep < 0) {
				return null;
			}
			int x = Integer.parseInt(key.substring(xSep + 1, ySep).trim());
			String dimension = key.substring(0, xSep).trim();
			if (dimension.isBlank()) {
				return null;
			}
			return new ChestRule(dimension, x, y, z);
		} catch (Throwable ignored) {
			return null;
		}
	}

	/**
	 * Matches equal names, a namespaced name against its bare path such as minecraft:the_nether
	 * and the_nether, and finally any substring either way, so an empty name matches every
	 * dimension.
	 */
	private static boolean sameDimension(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		if (a.endsWith(":" + b)) {
			return true;
		}
		if (b.endsWith(":" + a)) {
			return true;
		}
		return a.contains(b) || b.contains(a);
	}


	/**
	 * Turns a resource key's text such as ResourceKey[minecraft:dimension / minecraft:overworld]
	 * into minecraft:overworld by taking what lies between the last '/' and the last ']'. Text
	 * without that shape, such as a plain id, is only trimmed.
	 */
	private static String normalizeDimension(String dimension) {
		if (dimension == null) {
			return "";
		}
		String d = dimension.trim();
		int slash = d.lastIndexOf('/');
		int endBracket = d.lastIndexOf(']');
		if (slash >= 0 && endBracket > slash) {
			d = d.substring(slash + 1, endBracket).trim();
		}
		return d;
	}

	/**
	 * Rebuilds a parseable key from the normalized dimension and integer coordinates, so a key
	 * written with the full resource-key text and spaces around the numbers lands on the same
	 * entry as minecraft:overworld:1:2:3; an unparseable key is only trimmed.
	 */
	private static String canonicalChestKey(String chestKey) {
		if (chestKey == null) {
			return "";
		}
		String clean = chestKey.trim();
		ChestRule rule = parseChestKey(clean);
		if (rule == null) {
			return clean;
		}
		return normalizeDimension(rule.dimension()) + ":" + rule.x() + ":" + rule.y() + ":" + rule.z();
	}

	/**
	 * Returns a copy, so callers cannot change the stored set; an unknown chest gives an immutable
	 * empty set.
	 */
	public static Set<String> itemsForChest(Minecraft client, String chestKey) {
		load(client);
		if (chestKey == null || chestKey.isBlank()) {
			return Set.of();
		}
		String cleanChest = canonicalChestKey(chestKey);
		LinkedHashSet<String> items = CHEST_ITEMS.get(cleanChest);
		if (items == null || items.isEmpty()) {
			return Set.of();
		}
		return new LinkedHashSet<>(items);
	}

	public static boolean hasItem(Minecraft client, String chestKey, String itemId) {
		if (chestKey == null || chestKey.isBlank() || itemId == null || itemId.isBlank()) {
			return false;
		}
		load(client);
		String cleanChest = canonicalChestKey(chestKey);
		LinkedHashSet<String> items = CHEST_ITEMS.get(cleanChest);
		// The id is trimmed before lookup, matching how toggleItem stores it.
		return items != null && items.contains(itemId.trim());
	}

	public static void toggleItem(Minecraft client, String chestKey, String itemId) {
		if (client == null || chestKey == null || chestKey.isBlank() || itemId == null || itemId.isBlank()) {
			return;
		}

		load(client);
		String cleanChest = canonicalChestKey(chestKey);
		String cleanItem = itemId.trim();
		// The set is created before the toggle; removing the last item deletes the key so no empty
		// entry stays in the map.
		LinkedHashSet<String> items = CHEST_ITEMS.computeIfAbsent(cleanChest, ignored -> new LinkedHashSet<>());
		if (items.contains(cleanItem)) {
			items.remove(cleanItem);
		} else {
			items.add(cleanItem);
		}
		if (items.isEmpty()) {
			CHEST_ITEMS.remove(cleanChest);
		}
		save(client);
		// Copies the client map into the server map right away instead of waiting for the server
		// to notice the new file time.
		syncServerCacheFromClient();
	}

	public static void clearChest(Minecraft client, String chestKey) {
		if (client == null || chestKey == null || chestKey.isBlank()) {
			return;
		}
		load(client);
		CHEST_ITEMS.remove(canonicalChestKey(chestKey));
		CHEST_ITEMS.remove(chestKey.trim());
		save(client);
		syncServerCacheFromClient();
	}


	public static void clearChestAt(Minecraft client, String dimension, BlockPos pos) {
		if (client == null || pos == null) {
			return;
		}
		load(client);
		// A blank dimension falls back to the client level's dimension key text, which
		// normalizeDimension reduces to its id.
		String cleanDimension = normalizeDimension(dimension == null || dimension.isBlank() ? (client.level == null ? "" : String.valueOf(client.level.dimension())) : dimension);
		boolean changed = removeRuleAt(CHEST_ITEMS, cleanDimension, pos);
		if (changed) {
			save(client);
			syncServerCacheFromClient();
		}
	}

	/**
	 * Works on the server map only and writes the shared file only when a rule was removed.
	 */
	public static void clearServerChestAt(String dimension, BlockPos pos) {
		if (pos == null) {
			return;
		}
		loadServerRules();
		String cleanDimension = normalizeDimension(dimension);
		boolean changed = removeRuleAt(SERVER_CHEST_ITEMS, cleanDimension, pos);
		if (changed) {
			saveServerRules();
		}
	}

	/**
	 * Removes every key whose coordinates equal pos and whose dimension matches under
	 * sameDimension, so several spellings of one chest go together.
	 */
	private static boolean removeRuleAt(Map<String, LinkedHashSet<String>> target, String dimension, BlockPos pos) {
		if (target == null || target.isEmpty() || pos == null) {
			return false;
		}
		String cleanDimension = normalizeDimension(dimension);
		boolean changed = false;
		for (String chestKey : new ArrayList<>(target.keySet())) {
			ChestRule rule = parseChestKey(chestKey);
			if (rule == null) {
				continue;
			}
			if (sameDimension(cleanDimension, normalizeDimension(rule.dimension()))
					&& rule.x() == pos.getX()
					&& rule.y() == pos.getY()
					&& rule.z() == pos.getZ()) {
				target.remove(chestKey);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Copies each set, so the returned map can be changed without touching the stored rules; keys
	 * keep their stored order.
	 */
	public static Map<String, Set<String>> allRules(Minecraft client) {
		load(client);
		Map<String, Set<String>> result = new LinkedHashMap<>();
		for (Map.Entry<String, LinkedHashSet<String>> entry : CHEST_ITEMS.entrySet()) {
			result.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
		}
		return result;
	}

	/**
	 * One line per allowed item id, in the order the ids were added.
	 */
	public static List<String> overviewLines(Minecraft client, String chestKey) {
		List<String> result = new ArrayList<>();
		for (String itemId : itemsForChest(client, chestKey)) {
			result.add(itemId);
		}
		return result;
	}

	/**
	 * With loaded false, the next client load rereads the file; the next server load rereads only
	 * if the file exists, because a missing file also reports -1.
	 */
	public static void clearCache() {
		loaded = false;
		CHEST_ITEMS.clear();
		lastClientFileModified = -1L;
		SERVER_CHEST_ITEMS.clear();
		lastServerFileModified = -1L;
	}

	/**
	 * Rereads only when the file's time differs from the last recorded read or write; a deleted
	 * file reports -1 and leaves the map empty.
	 */
	private static void load(Minecraft client) {
		File file = dataFile(client);
		long modified = file.exists() ? file.lastModified() : -1L;
		if (loaded && modified == lastClientFileModified) {
			return;
		}
		loaded = true;
		lastClientFileModified = modified;
		CHEST_ITEMS.clear();
		readRulesInto(file, CHEST_ITEMS);
	}

	private static void loadServerRules() {
		File file = serverDataFile();
		long modified = file.exists() ? file.lastModified() : -1L;
		if (modified == lastServerFileModified) {
			return;
		}
		lastServerFileModified = modified;
		SERVER_CHEST_ITEMS.clear();
		readRulesInto(file, SERVER_CHEST_ITEMS);
	}

	/**
	 * Adds to target without clearing it, so callers clear first. Each line is split at its first
	 * ';': minecraft:overworld:1:2:3;minecraft:stone adds stone to that chest. Duplicates collapse
	 * in the set, and a read error keeps the lines read so far.
	 */
	private static void readRulesInto(File file, Map<String, LinkedHashSet<String>> target) {
		if (file == null || !file.exists()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(";", 2);
				if (parts.length < 2) {
					continue;
				}
				String chestKey = canonicalChestKey(parts[0].trim());
				String itemId = parts[1].trim();
				if (chestKey.isBlank() || itemId.isBlank()) {
					continue;
				}
				target.computeIfAbsent(chestKey, ignored -> new LinkedHashSet<>()).add(itemId);
			}
		} catch (Throwable t) {
			System.out.println("[Inventory Manager AUTO DEPOSIT] Lecture impossible : " + t.getClass().getSimpleName());
		}
	}

	private static void saveServerRules() {
		File file = serverDataFile();
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write("# Inventory Manager auto deposit rules");
			writer.newLine();
			writer.write("# chestKey;itemId");
			writer.newLine();
			for (Map.Entry<String, LinkedHashSet<String>> entry : SERVER_CHEST_ITEMS.entrySet()) {
				String chestKey = sanitizeConfigValue(canonicalChestKey(entry.getKey()));
				for (String itemId : entry.getValue()) {
					if (itemId == null || itemId.isBlank()) {
						continue;
					}
					writer.write(chestKey);
					writer.write(';');
					writer.write(sanitizeConfigValue(itemId));
					writer.newLine();
				}
			}
			// Recording the new time keeps the next loadServerRules from rereading the file just
			// written.
			lastServerFileModified = file.exists() ? file.lastModified() : -1L;
		} catch (Throwable t) {
			System.out.println("[Inventory Manager AUTO DEPOSIT] Sauvegarde serveur impossible : " + t.getClass().getSimpleName());
		}
	}

	/**
	 * Line breaks and ';' would break the one-rule-per-line format, so they become spaces and
	 * commas.
	 */
	private static String sanitizeConfigValue(String text) {
		return safe(text).replace('\n', ' ').replace('\r', ' ').replace(';', ',').trim();
	}

	/**
	 * Writes the client map in the same format as saveServerRules; a chest with no items writes no
	 * lines.
	 */
	private static void save(Minecraft client) {
		File file = dataFile(client);
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write("# Inventory Manager auto deposit rules");
			writer.newLine();
			writer.write("# chestKey;itemId");
			writer.newLine();
			for (Map.Entry<String, LinkedHashSet<String>> entry : CHEST_ITEMS.entrySet()) {
				String chestKey = safe(canonicalChestKey(entry.getKey())).replace('\n', ' ').replace('\r', ' ').replace(';', ',');
				for (String itemId : entry.getValue()) {
					if (itemId == null || itemId.isBlank()) {
						continue;
					}
					writer.write(chestKey);
					writer.write(';');
					writer.write(itemId.trim().replace('\n', ' ').replace('\r', ' ').replace(';', ','));
					writer.newLine();
				}
			}
			// Recording the new time keeps the next client load from rereading the file just
			// written.
			lastClientFileModified = file.exists() ? file.lastModified() : -1L;
		} catch (Throwable t) {
			System.out.println("[Inventory Manager AUTO DEPOSIT] Sauvegarde impossible : " + t.getClass().getSimpleName());
		}
	}

	/**
	 * Client and server rules come from one shared file.
	 */
	private static File dataFile(Minecraft client) {
		return autoDepositFile();
	}

	private static File serverDataFile() {
		return autoDepositFile();
	}

	/**
	 * Uses the Fabric config directory, creating it if absent; if that lookup throws, a relative
	 * config directory is used instead.
	 */
	private static File autoDepositFile() {
		try {
			File configDir = FabricLoader.getInstance().getConfigDir().toFile();
			if (!configDir.exists()) {
				configDir.mkdirs();
			}
			return new File(configDir, "inventorymanager_auto_deposit.txt");
		} catch (Throwable ignored) {
			File configDir = new File("config");
			if (!configDir.exists()) {
				configDir.mkdirs();
			}
			return new File(configDir, "inventorymanager_auto_deposit.txt");
		}
	}

	/**
	 * Replaces the server map with copies of the client sets and records the file's current time,
	 * so the next loadServerRules keeps this copy rather than rereading.
	 */
	private static void syncServerCacheFromClient() {
		SERVER_CHEST_ITEMS.clear();
		for (Map.Entry<String, LinkedHashSet<String>> entry : CHEST_ITEMS.entrySet()) {
			SERVER_CHEST_ITEMS.put(canonicalChestKey(entry.getKey()), new LinkedHashSet<>(entry.getValue()));
		}
		File file = serverDataFile();
		lastServerFileModified = file.exists() ? file.lastModified() : -1L;
	}

	private static String safe(String text) {
		return text == null ? "" : text;
	}
}
