// Stand-in for the game's container menu, with the server's handling of PICKUP, QUICK_MOVE and SWAP clicks; not part of the mod.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	private static int nextId = 1;

	public final List<Slot> slots = new ArrayList<>();
	public final int containerId;
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(int containerId) {
		this.containerId = containerId;
	}

	/**
	 * One counter shared by every menu that only ever grows; the game numbers menus per player and
	 * wraps them within 1 to 100.
	 */
	protected static int nextContainerId() {
		return nextId++;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	/** The player's 27 main slots, then the hotbar, from the given top-left corner. */
	protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
		}
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack;
	}

	/** The stand-in's client and server share their menus, so there is nothing to send. */
	public void broadcastChanges() {
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	/**
	 * Only PICKUP, QUICK_MOVE and SWAP do anything here and other click types are ignored; the
	 * game also asks whether items may be taken from the slot, which no click here checks.
	 */
	public void clicked(int slotId, int button, ClickType type, Player player) {
		if (type == ClickType.QUICK_MOVE) {
			if (slotId < 0 || slotId >= slots.size()) return;
			Slot slot = slots.get(slotId);
			ItemStack moved = quickMoveStack(player, slotId);
			while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
		} else if (type == ClickType.SWAP) {
			if (slotId < 0 || slotId >= slots.size()) return;
			Slot slot = slots.get(slotId);
			Inventory inventory = player.getInventory();
			ItemStack held = inventory.getItem(button);
			ItemStack inSlot = slot.getItem();
			if (!held.isEmpty() && !slot.mayPlace(held)) return;
			inventory.setItem(button, inSlot);
			slot.set(held);
		} else if (type == ClickType.PICKUP) {
			pickup(slotId, button);
		}
	}

	private void pickup(int slotId, int button) {
		// Clicking outside the window discards the carried stack here instead of dropping it into
		// the world as the game does.
		if (slotId == -999) {
			carried = ItemStack.EMPTY;
			return;
		}
		if (slotId < 0 || slotId >= slots.size()) return;
		Slot slot = slots.get(slotId);
		ItemStack inSlot = slot.getItem();
		if (carried.isEmpty()) {
			if (inSlot.isEmpty()) return;
			carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
		} else if (inSlot.isEmpty()) {
			if (!slot.mayPlace(carried)) return;
			int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
			slot.set(carried.split(amount));
		} else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
			int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(inSlot) - inSlot.getCount());
			if (amount <= 0) return;
			inSlot.grow(amount);
			carried.shrink(amount);
			slot.setChanged();
		} else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
			ItemStack swapped = inSlot;
			slot.set(carried);
			carried = swapped;
		}
		if (carried.isEmpty()) carried = ItemStack.EMPTY;
	}

	/** Tops up stacks of the same item first, then fills empty slots; false when nothing moved. */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
				Slot slot = slots.get(reverse ? end - 1 - n : start + n);
				ItemStack target = slot.getItem();
				if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
					int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
					if (amount > 0) {
						target.grow(amount);
						stack.shrink(amount);
						slot.setChanged();
						moved = true;
					}
				} else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
					slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
					moved = true;
				}
			}
		}
		return moved;
	}

	/** Moves the slot's stack between the range [0, split) and [split, end); returns what was there, or EMPTY. */
	protected ItemStack moveBetween(int index, int split, int end, boolean toEndFirst) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		boolean moved = index < split ? moveItemStackTo(stack, split, end, toEndFirst) : moveItemStackTo(stack, 0, split, false);
		if (!moved) return ItemStack.EMPTY;
		slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
		return original;
	}
}
