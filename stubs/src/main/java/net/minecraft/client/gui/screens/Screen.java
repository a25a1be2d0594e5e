// Stand-in for the game's screen: keeps its widgets (children) and drawables, routes a click to the child under
// the mouse, keys and typed characters to the focused element (a child or not), Escape to onClose; not part of the mod.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private GuiEventListener focused;
	private boolean dragging;
	private boolean initialized;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Called by Minecraft.setScreen with the window's size; a second call lays the screen out again. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		if (initialized) rebuildWidgets();
		else init();
		initialized = true;
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		clearWidgets();
		setFocused(null);
		init();
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		return addWidget(widget);
	}

	protected <T extends GuiEventListener> T addWidget(T widget) {
		children.add(widget);
		return widget;
	}

	protected void removeWidget(GuiEventListener widget) {
		children.remove(widget);
		renderables.remove(widget);
	}

	protected void clearWidgets() {
		children.clear();
		renderables.clear();
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	public GuiEventListener getFocused() {
		return focused;
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null && focused != listener) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	/** A frame, as the game draws it: the background, then the screen. */
	public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.nextStratum();
		extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractMenuBackground(graphics);
	}

	/**
	 * Draws nothing, unlike the game's screen, which draws the title panorama.
	 */
	protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
	}

	/**
	 * A flat dark gradient stands in for the game's textured menu background.
	 */
	protected void extractMenuBackground(GuiGraphicsExtractor graphics) {
		graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable renderable : new ArrayList<>(renderables)) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/** The first child under the mouse that takes the click gets the focus; a handler may clear the widgets meanwhile. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : new ArrayList<>(children)) {
			if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				dragging = event.button() == 0;
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		boolean wasDragging = dragging;
		dragging = false;
		return wasDragging && focused != null && focused.mouseReleased(event);
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return dragging && focused != null && focused.mouseDragged(event, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		for (GuiEventListener child : new ArrayList<>(children)) {
			if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
		}
		return false;
	}

	/**
	 * Only Escape is handled here; the game's screen also moves focus between widgets with Tab and
	 * the arrow keys.
	 */
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape() && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void tick() {
	}

	public void removed() {
	}
}
