// Stand-in for the client's game mode: what the client asks of the server (inventory clicks, using and breaking
// blocks), applied at once by the stand-in's single-player server as the game's server applies it; not part of the mod.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
	private final Minecraft minecraft;
	private final ServerPlayer serverPlayer;

	public MultiPlayerGameMode(Minecraft minecraft, ServerPlayer serverPlayer) {
		this.minecraft = minecraft;
		this.serverPlayer = serverPlayer;
	}

	/** Applied to the server player's open menu when the ids agree, as the server does. */
	public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
		AbstractContainerMenu menu = serverPlayer.containerMenu;
		if (menu.containerId != containerId) return;
		menu.clicked(slotId, button, clickType, serverPlayer);
		menu.broadcastChanges();
	}

	/** Breaking a block: the server removes it and fires its break events. */
	public boolean destroyBlock(BlockPos pos) {
		return serverPlayer.gameMode.destroyBlock(pos);
	}

	/** Using a block: Fabric's callback first, then a container block opens its menu and screen. */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		minecraft.hitResult = hit;
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hit);
		if (result != InteractionResult.PASS) return result;
		BlockPos pos = hit.getBlockPos();
		BlockEntity entity = serverPlayer.level().getBlockEntity(pos);
		if (!(entity instanceof BaseContainerBlockEntity container)) return InteractionResult.PASS;
		Component title = container.getDisplayName();
		AbstractContainerMenu menu;
		if (entity instanceof ShulkerBoxBlockEntity) {
			menu = ShulkerBoxMenu.open(player.getInventory(), container);
		} else {
			Container other = otherHalf(pos);
			if (other != null) {
				boolean right = serverPlayer.level().getBlockState(pos).getValue(ChestBlock.TYPE) == ChestType.RIGHT;
				menu = ChestMenu.sixRows(player.getInventory(), right ? new CompoundContainer(container, other) : new CompoundContainer(other, container));
				title = Component.literal("Large Chest");
			} else {
				menu = ChestMenu.threeRows(player.getInventory(), container);
			}
		}
		serverPlayer.containerMenu = menu;
		player.containerMenu = menu;
		if (menu instanceof ShulkerBoxMenu shulker) minecraft.setScreen(new ShulkerBoxScreen(shulker, player.getInventory(), title));
		else minecraft.setScreen(new ContainerScreen((ChestMenu) menu, player.getInventory(), title));
		return InteractionResult.SUCCESS;
	}

	/** The other half of a double chest: the neighbour its chest type points at. */
	private Container otherHalf(BlockPos pos) {
		BlockState state = serverPlayer.level().getBlockState(pos);
		if (!state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
		BlockPos neighbour = pos.relative(ChestBlock.getConnectedDirection(state));
		BlockState other = serverPlayer.level().getBlockState(neighbour);
		if (other.is(state.getBlock()) && other.getValue(ChestBlock.TYPE) != ChestType.SINGLE && other.getValue(ChestBlock.TYPE) != state.getValue(ChestBlock.TYPE)
				&& serverPlayer.level().getBlockEntity(neighbour) instanceof Container container) {
			return container;
		}
		return null;
	}
}
