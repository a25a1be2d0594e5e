// Stand-in for the game's container screen: lays the menu's image out in the middle of the screen, draws its slots
// (extractContents calls extractSlots and extractSlotHighlightFront, in the image's coordinates), and turns clicks on
// slots into inventory clicks sent through the game mode (Shift+click quick-moves, 1..9 over a slot swaps with the
// hotbar). Each method the mod's mixin injects into is declared here once; not part of the mod.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	protected int imageWidth = 176;
	protected int imageHeight = 166;
	protected int leftPos;
	protected int topPos;
	protected int titleLabelX = 8;
	protected int titleLabelY = 6;
	protected int inventoryLabelX = 8;
	protected int inventoryLabelY;
	protected final T menu;
	/**
	 * The inventory passed to the constructor is ignored and this label is a fixed literal; the
	 * game's screen takes it from the inventory's display name.
	 */
	protected final Component playerInventoryTitle = Component.literal("Inventory");
	protected Slot hoveredSlot;

	protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
		super(title);
		this.menu = menu;
		this.inventoryLabelY = imageHeight - 94;
	}

	public T getMenu() {
		return menu;
	}

	/** The slot under the mouse on the last frame, or null. */
	public Slot getSlotUnderMouse() {
		return hoveredSlot;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.fillGradient(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6, 0xFFC6C6C6);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		extractContents(graphics, mouseX, mouseY, partialTick);
		ItemStack carried = menu.getCarried();
		if (!carried.isEmpty()) graphics.item(carried, mouseX - 8, mouseY - 8);
	}

	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos, topPos);
		hoveredSlot = slotAt(mouseX, mouseY);
		this.extractSlots(graphics, mouseX, mouseY);
		this.extractSlotHighlightFront(graphics);
		extractLabels(graphics, mouseX, mouseY);
		graphics.pose().popMatrix();
	}

	protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		for (Slot slot : menu.slots) {
			if (!slot.isActive()) continue;
			graphics.item(slot.getItem(), slot.x, slot.y);
			graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
		}
	}

	protected void extractSlotHighlightFront(GuiGraphicsExtractor graphics) {
		if (hoveredSlot != null) graphics.fillGradient(hoveredSlot.x, hoveredSlot.y, hoveredSlot.x + 16, hoveredSlot.y + 16, 0x80FFFFFF, 0x80FFFFFF);
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
		graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
	}

	private Slot slotAt(double mouseX, double mouseY) {
		for (Slot slot : menu.slots) {
			if (slot.isActive() && mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17 && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) return slot;
		}
		return null;
	}

	/**
	 * Only plain or Shift clicks on slots and clicks outside the image reach the game mode; the
	 * game's screen also gathers matching items on a double-click and spreads a carried stack over
	 * slots dragged across.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (super.mouseClicked(event, doubleClick)) return true;
		Slot slot = slotAt(event.x(), event.y());
		boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
		if (slot != null) {
			boolean shift = InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
			slotClicked(slot, slot.index, event.button(), shift ? ClickType.QUICK_MOVE : ClickType.PICKUP);
		} else if (outside) {
			slotClicked(null, -999, event.button(), ClickType.PICKUP);
		}
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/** The inventory key closes the screen; 1..9 over a slot swaps it with that hotbar slot. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (super.keyPressed(event)) return true;
		if (event.key() == minecraft.options.keyInventory.getKey().getValue()) {
			onClose();
			return true;
		}
		// The hotbar keys are fixed to 1..9 here, where the game's screen reads the rebindable
		// hotbar key bindings and also handles the drop and offhand swap keys.
		if (hoveredSlot != null && event.key() >= GLFW.GLFW_KEY_1 && event.key() < GLFW.GLFW_KEY_1 + 9) {
			slotClicked(hoveredSlot, hoveredSlot.index, event.key() - GLFW.GLFW_KEY_1, ClickType.SWAP);
			return true;
		}
		return false;
	}

	protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
		minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
	}

	@Override
	public void onClose() {
		minecraft.player.closeContainer();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
