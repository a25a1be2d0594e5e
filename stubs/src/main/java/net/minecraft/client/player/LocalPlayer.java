// Stand-in for the client's player: shares the server player's inventory in the stand-in's single player; not part of the mod.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	private final ServerPlayer serverPlayer;

	public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
		super(level, serverPlayer.getInventory());
		this.serverPlayer = serverPlayer;
	}

	/** Closes the open menu on both sides and the screen. */
	public void closeContainer() {
		serverPlayer.containerMenu = serverPlayer.inventoryMenu;
		containerMenu = inventoryMenu;
		Minecraft.getInstance().setScreen(null);
	}
}
