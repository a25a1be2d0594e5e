// Stand-in for the game's crosshair target; not part of the mod.
package net.minecraft.world.phys;

public abstract class HitResult {
}
