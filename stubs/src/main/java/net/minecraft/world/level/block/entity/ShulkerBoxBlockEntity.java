// Stand-in for the game's shulker box block entity; not part of the mod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
	public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	@Override
	protected Component getDefaultName() {
		return Component.literal("Shulker Box");
	}
}
