// Stand-in for the game's GUI draw recorder: each request is kept with its screen position (after the pose), so a
// test or a run can read what a frame shows. Nothing is rasterised. It has one public text method, so the mod's
// reflective text lookup finds exactly it; not part of the mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
	/** One draw request: kind is fill, text, item or decorations; w/h are a fill's size. */
	public record Drawn(String kind, int x, int y, int w, int h, int color, String label, ItemStack stack) {
	}

	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final List<Drawn> drawn = new ArrayList<>();

	public Matrix3x2fStack pose() {
		return pose;
	}

	public List<Drawn> drawn() {
		return drawn;
	}

	private Vector2f at(int x, int y) {
		return pose.transformPosition(new Vector2f(x, y));
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
		Vector2f a = at(x1, y1);
		Vector2f b = at(x2, y2);
		drawn.add(new Drawn("fill", Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y), colorFrom, null, null));
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		Vector2f a = at(x, y);
		drawn.add(new Drawn("text", Math.round(a.x), Math.round(a.y), font.width(text), font.lineHeight, color, text.getString(), null));
	}

	public void item(ItemStack stack, int x, int y) {
		Vector2f a = at(x, y);
		if (!stack.isEmpty()) drawn.add(new Drawn("item", Math.round(a.x), Math.round(a.y), 16, 16, 0, stack.getItem().toString(), stack));
	}

	/** The stack's count in the slot corner, when it is more than one. */
	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
		Vector2f a = at(x, y);
		if (stack.getCount() > 1) drawn.add(new Drawn("decorations", Math.round(a.x), Math.round(a.y), 16, 16, 0, String.valueOf(stack.getCount()), stack));
	}

	public void nextStratum() {
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
	}

	public void disableScissor() {
	}
}
