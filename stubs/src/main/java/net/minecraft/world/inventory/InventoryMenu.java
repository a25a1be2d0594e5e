// Stand-in for the game's player inventory menu: 0 craft result, 1..4 craft grid, 5..8 armour, 9..35 main, 36..44 hotbar, 45 off-hand; not part of the mod.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu(Inventory inventory, Player owner) {
		super(0);
		SimpleContainer crafting = new SimpleContainer(5);
		addSlot(new Slot(crafting, 0, 154, 28));
		for (int i = 0; i < 4; i++) addSlot(new Slot(crafting, i + 1, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
		for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
		addStandardInventorySlots(inventory, 8, 84);
		addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
	}

	/** Main inventory and hotbar trade places; everything else goes to the main inventory and hotbar. */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		boolean moved;
		if (index >= 9 && index < 36) moved = moveItemStackTo(stack, 36, 45, false);
		else if (index >= 36 && index < 45) moved = moveItemStackTo(stack, 9, 36, false);
		else moved = moveItemStackTo(stack, 9, 45, false);
		if (!moved) return ItemStack.EMPTY;
		slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
		return original;
	}
}
