// Stand-in for the game's text field: a value with a cursor and selection, a length limit, a hint, editing keys
// and typed characters while it is focused; not part of the mod.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private int highlightPos;
	private boolean bordered = true;
	private boolean canLoseFocus = true;
	private int textColor = 0xFFE0E0E0;
	private int textColorUneditable = 0xFF707070;
	private Component hint;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursorPos = value.length();
		highlightPos = cursorPos;
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) setValue(value);
	}

	public int getCursorPosition() {
		return cursorPos;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setCanLoseFocus(boolean canLoseFocus) {
		this.canLoseFocus = canLoseFocus;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextColorUneditable(int color) {
		textColorUneditable = color;
	}

	/** Replaces the selection (or inserts at the cursor), as far as the length limit allows. */
	public void insertText(String text) {
		int start = Math.min(cursorPos, highlightPos);
		int end = Math.max(cursorPos, highlightPos);
		int room = maxLength - value.length() + (end - start);
		String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
		value = value.substring(0, start) + inserted + value.substring(end);
		cursorPos = start + inserted.length();
		highlightPos = cursorPos;
	}

	private void deleteChars(int direction) {
		if (cursorPos != highlightPos) {
			insertText("");
			return;
		}
		int other = Math.max(0, Math.min(value.length(), cursorPos + direction));
		highlightPos = other;
		insertText("");
	}

	private boolean canConsumeInput() {
		return visible && isFocused();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!canConsumeInput()) return false;
		switch (event.key()) {
			case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
			case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
			case GLFW.GLFW_KEY_LEFT -> cursorPos = highlightPos = Math.max(0, cursorPos - 1);
			case GLFW.GLFW_KEY_RIGHT -> cursorPos = highlightPos = Math.min(value.length(), cursorPos + 1);
			case GLFW.GLFW_KEY_HOME -> cursorPos = highlightPos = 0;
			case GLFW.GLFW_KEY_END -> cursorPos = highlightPos = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Returns true even for a control character it drops, where the game's EditBox returns
		// false for a character not allowed in chat.
		if (!canConsumeInput()) return false;
		if (event.codepoint() >= 32 && event.codepoint() != 127) insertText(Character.toString(event.codepoint()));
		return true;
	}

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return visible && mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
	}

	/** A click puts the cursor at the clicked character. */
	@Override
	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
		cursorPos = highlightPos = indexAt(event.x());
	}

	/** Dragging selects from the cursor to the character under the mouse. */
	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (!visible || event.button() != 0) return false;
		highlightPos = indexAt(event.x());
		return true;
	}

	/**
	 * Assumes a fixed 6 pixels per character, where the game's EditBox measures the text with its
	 * font.
	 */
	private int indexAt(double mouseX) {
		int offset = (int) (mouseX - getX() - (bordered ? 4 : 0));
		return Math.max(0, Math.min(value.length(), Math.round(offset / 6.0F)));
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (bordered) graphics.fillGradient(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, 0xFFA0A0A0, 0xFFA0A0A0);
		int textX = getX() + (bordered ? 4 : 0);
		int textY = getY() + (bordered ? (height - 8) / 2 : 0);
		if (!value.isEmpty()) graphics.text(font, Component.literal(value), textX, textY, textColor, true);
		else if (hint != null && !isFocused()) graphics.text(font, hint, textX, textY, 0xFF808080, false);
	}
}
