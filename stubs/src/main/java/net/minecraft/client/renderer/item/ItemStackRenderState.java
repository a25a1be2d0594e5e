// Stand-in for the game's resolved item model, ready to submit; not part of the mod.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
	ItemStack stack = ItemStack.EMPTY;

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outline) {
		collector.submitItem(stack, poseStack.last(), overlay);
	}
}
