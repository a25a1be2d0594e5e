// Stand-in for the game's Level: block states and block entities by position in one dimension; not part of the mod.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
	private static final Identifier DIMENSION_REGISTRY = Identifier.withDefaultNamespace("dimension");
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_end"));

	private final ResourceKey<Level> dimension;
	protected final Map<BlockPos, BlockState> states;
	protected final Map<BlockPos, BlockEntity> blockEntities;

	protected Level(ResourceKey<Level> dimension) {
		this(dimension, new HashMap<>(), new HashMap<>());
	}

	/** A client level shares its server level's blocks: the stand-in's single-player sync. */
	protected Level(Level shared) {
		this(shared.dimension, shared.states, shared.blockEntities);
	}

	private Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> states, Map<BlockPos, BlockEntity> blockEntities) {
		this.dimension = dimension;
		this.states = states;
		this.blockEntities = blockEntities;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	/** The server level holds every chunk. */
	public boolean isLoaded(BlockPos pos) {
		return true;
	}

	public BlockState getBlockState(BlockPos pos) {
		return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Places the state; a block that carries a block entity gets a new one, any other loses it. */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		BlockState old = getBlockState(pos);
		if (state.is(Blocks.AIR)) states.remove(pos);
		else states.put(pos, state);
		if (old.getBlock() != state.getBlock() || !blockEntities.containsKey(pos)) {
			BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
			if (entity == null) blockEntities.remove(pos);
			else blockEntities.put(pos, entity);
		}
		return true;
	}

	public boolean removeBlock(BlockPos pos, boolean isMoving) {
		return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
	}
}
