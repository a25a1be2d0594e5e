// Stand-in for the game's hands; not part of the mod.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
