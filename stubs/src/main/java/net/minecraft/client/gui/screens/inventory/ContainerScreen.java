// Stand-in for the game's chest screen (chests, double chests, barrels): rows of 9 above the player's inventory; not part of the mod.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
	public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageHeight = 114 + menu.getRowCount() * 18;
		this.inventoryLabelY = imageHeight - 94;
	}
}
