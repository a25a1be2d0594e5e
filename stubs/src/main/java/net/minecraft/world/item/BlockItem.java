// Stand-in for the game's BlockItem: an item that places a block; not part of the mod.
package net.minecraft.world.item;

public class BlockItem extends Item {
	public BlockItem(int maxStackSize, String name) {
		super(maxStackSize, name);
	}
}
