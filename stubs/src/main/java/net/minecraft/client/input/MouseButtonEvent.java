// Stand-in for the game's mouse button event at screen coordinates (button 0 left, 1 right); not part of the mod.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
