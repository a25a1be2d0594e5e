// Stand-in for the game's chest block: facing and chest type; not part of the mod.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
	public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing");
	public static final EnumProperty<ChestType> TYPE = new EnumProperty<>("type");

	public ChestBlock(String id) {
		super(id, FACING, Direction.NORTH, TYPE, ChestType.SINGLE);
	}

	/** Where the other half of a double chest lies: a left half's partner is clockwise of its facing, a right half's counter-clockwise. */
	public static Direction getConnectedDirection(BlockState state) {
		Direction facing = state.getValue(FACING);
		return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ChestBlockEntity(pos, state);
	}
}
