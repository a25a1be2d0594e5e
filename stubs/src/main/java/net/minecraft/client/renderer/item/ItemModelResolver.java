// Stand-in for the game's item model lookup: every non-empty stack has a model; not part of the mod.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
	public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, Entity owner, int seed) {
		state.stack = stack.copy();
	}
}
