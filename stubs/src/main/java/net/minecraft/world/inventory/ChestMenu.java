// Stand-in for the game's chest menu: the container's rows of 9, then the player's 36 slots; not part of the mod.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
	private final Container container;
	private final int rows;

	public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
		super(containerId);
		// The game's chest menu also checks that the container has rows times 9 slots and calls
		// its startOpen; neither happens here.
		this.container = container;
		this.rows = rows;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
		}
		addStandardInventorySlots(inventory, 8, 103 + (rows - 4) * 18);
	}

	public static ChestMenu threeRows(Inventory inventory, Container container) {
		return new ChestMenu(nextContainerId(), inventory, container, 3);
	}

	public static ChestMenu sixRows(Inventory inventory, Container container) {
		return new ChestMenu(nextContainerId(), inventory, container, 6);
	}

	public Container getContainer() {
		return container;
	}

	public int getRowCount() {
		return rows;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return moveBetween(index, rows * 9, slots.size(), true);
	}
}
