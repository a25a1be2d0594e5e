// Stand-in for the game's Item: a stack size and an English name; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
	private final int maxStackSize;
	private final String name;

	public Item(int maxStackSize, String name) {
		this.maxStackSize = maxStackSize;
		this.name = name;
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	public Component getName() {
		return Component.literal(name);
	}

	@Override
	public String toString() {
		return BuiltInRegistries.ITEM.getKey(this).toString();
	}
}
