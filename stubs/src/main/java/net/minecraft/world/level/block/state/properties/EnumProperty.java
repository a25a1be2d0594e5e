// Stand-in for the game's enum block state property; not part of the mod.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
	public EnumProperty(String name) {
		super(name);
	}
}
