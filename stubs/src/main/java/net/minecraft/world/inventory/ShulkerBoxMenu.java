// Stand-in for the game's shulker box menu: 27 box slots, then the player's 36; not part of the mod.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ShulkerBoxMenu extends AbstractContainerMenu {
	public ShulkerBoxMenu(int containerId, Inventory inventory, Container container) {
		super(containerId);
		for (int row = 0; row < 3; row++) {
			// Plain slots here accept shulker boxes, which the game's box slots refuse.
			for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
		}
		addStandardInventorySlots(inventory, 8, 84);
	}

	public static ShulkerBoxMenu open(Inventory inventory, Container container) {
		return new ShulkerBoxMenu(nextContainerId(), inventory, container);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return moveBetween(index, 27, slots.size(), true);
	}
}
