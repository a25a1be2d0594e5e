// Stand-in for the game's potion contents (potion, colour, effects, name); not part of the mod.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

public record PotionContents(Optional<Object> potion, Optional<Integer> customColor, List<Object> customEffects, Optional<String> customName) {
}
