// Stand-in for the game's barrel block; not part of the mod.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has only a facing, with no open flag, unlike the game's barrel.
 */
public class BarrelBlock extends Block {
	public BarrelBlock(String id) {
		super(id, ChestBlock.FACING, Direction.NORTH);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BarrelBlockEntity(pos, state);
	}
}
