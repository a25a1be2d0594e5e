// Stand-in for the game's container block entity: a block entity that is a Container of 27 slots; not part of the mod.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
	private final ItemStack[] items = new ItemStack[27];

	protected BaseContainerBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
		Arrays.fill(items, ItemStack.EMPTY);
	}

	protected abstract Component getDefaultName();

	public Component getDisplayName() {
		return getDefaultName();
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		return items[slot];
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}
}
