// Stand-in for the game's chest type (single, or one half of a double chest); not part of the mod.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
	SINGLE, LEFT, RIGHT;

	public String getSerializedName() {
		return name().toLowerCase();
	}

	@Override
	public String toString() {
		return getSerializedName();
	}
}
