// Stand-in for the game's 3D vector; not part of the mod.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
