// Stand-in for the game's item display contexts; not part of the mod.
package net.minecraft.world.item;

public enum ItemDisplayContext {
	NONE, GUI, GROUND, FIXED
}
