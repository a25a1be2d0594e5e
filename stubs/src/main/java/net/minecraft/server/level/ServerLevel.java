// Stand-in for the game's server level; not part of the mod.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	public ServerLevel(ResourceKey<Level> dimension) {
		super(dimension);
	}

	/** Every chunk is loaded in the stand-in. */
	public void getChunkAt(BlockPos pos) {
	}
}
