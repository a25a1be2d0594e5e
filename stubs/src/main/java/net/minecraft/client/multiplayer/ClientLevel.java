// Stand-in for the client's level: in the stand-in's single player it sees the server level's blocks, but only in the
// chunks the server has sent, those within viewDistance chunks of the player; elsewhere it reads air and no block
// entity, as the game's client does; not part of the mod.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
	/** Chunks sent around the player's chunk, in each direction. */
	public int viewDistance = 8;

	public ClientLevel(Level serverLevel) {
		super(serverLevel);
	}

	@Override
	public boolean isLoaded(BlockPos pos) {
		Player player = Minecraft.getInstance().player;
		if (player == null) return false;
		BlockPos at = player.blockPosition();
		return Math.abs((pos.getX() >> 4) - (at.getX() >> 4)) <= viewDistance && Math.abs((pos.getZ() >> 4) - (at.getZ() >> 4)) <= viewDistance;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return isLoaded(pos) ? super.getBlockState(pos) : Blocks.AIR.defaultBlockState();
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return isLoaded(pos) ? super.getBlockEntity(pos) : null;
	}
}
