// Stand-in for the game's Player: inventory, open menu, game mode and received chat; not part of the mod.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
	private final Inventory inventory;
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	private GameType gameType = GameType.SURVIVAL;
	/** Chat lines sent to this player, oldest first (the stand-in's chat window). */
	public final List<Component> receivedMessages = new ArrayList<>();

	protected Player(Level level, Inventory shared) {
		super(level);
		this.inventory = shared != null ? shared : new Inventory(this);
		this.inventoryMenu = new InventoryMenu(this.inventory, this);
		this.containerMenu = this.inventoryMenu;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setGameMode(GameType gameType) {
		this.gameType = gameType;
	}

	public boolean isSpectator() {
		return gameType == GameType.SPECTATOR;
	}

	public boolean isCreative() {
		return gameType == GameType.CREATIVE;
	}

	public void sendSystemMessage(Component message) {
		receivedMessages.add(message);
	}
}
