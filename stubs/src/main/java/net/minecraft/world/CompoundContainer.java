// Stand-in for the game's double chest container: two halves in one index space; not part of the mod.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game, the halves' own slot checks and stack limits are never asked here.
 */
public class CompoundContainer implements Container {
	private final Container container1;
	private final Container container2;

	public CompoundContainer(Container container1, Container container2) {
		this.container1 = container1;
		this.container2 = container2;
	}

	@Override
	public int getContainerSize() {
		return container1.getContainerSize() + container2.getContainerSize();
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot < container1.getContainerSize() ? container1.getItem(slot) : container2.getItem(slot - container1.getContainerSize());
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < container1.getContainerSize()) container1.setItem(slot, stack);
		else container2.setItem(slot - container1.getContainerSize(), stack);
	}

	@Override
	public void setChanged() {
		container1.setChanged();
		container2.setChanged();
	}
}
