// Stand-in for the game's typed character event; not part of the mod.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
