// Stand-in for the game's server-side player; not part of the mod.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

	/** In the stand-in's single player, the client's player shares this inventory. */
	public ServerPlayer(ServerLevel level, Inventory shared) {
		super(level, shared);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}
}
