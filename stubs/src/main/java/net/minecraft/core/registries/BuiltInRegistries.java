// Stand-in for the game's registries: only the item registry the mod reads; not part of the mod.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
	public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"));

	static {
		// Fills the registry however the two classes are first reached.
		try {
			Class.forName(Items.class.getName(), true, Items.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private BuiltInRegistries() {
	}
}
