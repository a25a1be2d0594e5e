// Stand-in for the game's interaction results; not part of the mod.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS, CONSUME, FAIL, PASS
}
