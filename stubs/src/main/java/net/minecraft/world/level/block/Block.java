// Stand-in for the game's Block: an id, default property values and, for containers, the block entity it carries; not part of the mod.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
	private final String id;
	private final BlockState defaultState;

	public Block(String id, Object... propertiesAndDefaults) {
		this.id = id;
		Map<Property<?>, Object> values = new LinkedHashMap<>();
		for (int i = 0; i + 1 < propertiesAndDefaults.length; i += 2) {
			values.put((Property<?>) propertiesAndDefaults[i], propertiesAndDefaults[i + 1]);
		}
		this.defaultState = new BlockState(this, values);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	/** Null for a block without a block entity. */
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}

	@Override
	public String toString() {
		return "Block{" + id + "}";
	}
}
