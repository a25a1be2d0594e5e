/*
 * Opens a chest screen with JEI enabled and checks, through clicks, wheel scrolls, key taps and
 * the text and fills of drawn frames, which input the mod's menu and panel keep and which reaches
 * JEI's router. Both tests share one game and one JEI handle. Before each test, openChest closes
 * leftover screens, opens a chest at a fixed spot and clears the router's record of the input it
 * took.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;
import standin.Jei;

/** J21: with JEI present, the chest screen's menu, panel and Ctrl+F stay the mod's, and JEI keeps the rest of its area. */
class JeiChestScreenTest {
	static Game game;
	static Jei jei;
	int left;
	int top;

	@BeforeAll
	static void boot() {
		game = Sessions.start();
		jei = game.enableJei();
	}

	@BeforeEach
	void openChest() {
		// At most 20 Escape taps, enough to close screens stacked by the previous test without
		// looping forever.
		for (int i = 0; i < 20 && game.client.screen != null; i++) game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		BlockPos pos = new BlockPos(2, 64, 0);
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		game.useBlock(pos);
		// Every click below is an offset from this image origin, so the tests do not depend on
		// window size.
		left = game.imageOrigin()[0];
		top = game.imageOrigin()[1];
		// Cleared so each test counts only the input JEI took during that test.
		jei.router.taken.clear();
	}

	private static boolean text(List<Drawn> drawn, String start) {
		return drawn.stream().anyMatch(d -> d.kind().equals("text") && d.label().startsWith(start));
	}

	@Test
	void theMenuItsTooltipAreaAndCtrlFStayTheMods() {
		// px and py are the panel's corner, right of the chest image; the click at left + 166, top
		// + 10 opens the mod's menu.
		int px = left + 182;
		int py = top + 18;
		game.click(left + 166, top + 10);
		// frame takes the mouse position, so the first frame hovers over the open menu and the
		// second hovers below it.
		assertFalse(text(game.frame(px + 46, py + 28).drawn(), "JEI"), "no JEI tooltip over the open menu");
		assertTrue(text(game.frame(px + 46, py + 120).drawn(), "JEI"), "JEI's tooltip below the menu");
		game.click(px + 46, py + 12);
		assertTrue(text(game.frame(0, 0).drawn(), "Nom du coffre"), "the menu row opened the rename panel");

		game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		game.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
		game.tapKey(GLFW.GLFW_KEY_F);
		game.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
		// The check is that no drawn element has that exact colour once Ctrl+F has been pressed.
		assertFalse(game.frame(0, 0).drawn().stream().anyMatch(d -> d.color() == 0xFF050505), "Ctrl+F hid the search box");
		assertEquals(List.of(), jei.router.taken);
	}

	@Test
	void jeiStillTakesInputInItsAreaAwayFromThePanel() {
		int px = left + 182;
		int py = top + 18;
		game.click(left + 166, top + 10);
		game.click(px + 46, py + 12);
		game.scroll(px + 60, py + 100, -1);
		game.click(px + 60, py + 100);
		assertEquals(List.of(), jei.router.taken, "over the panel");
		game.scroll(px + 160, py + 100, -1);
		game.click(px + 160, py + 100);
		// Two entries: the scroll and the click that landed right of the panel.
		assertEquals(2, jei.router.taken.size(), "right of the panel");
		assertTrue(text(game.frame(0, 0).drawn(), "Nom du coffre"), "JEI's click did not reach the screen: the panel stays open");
	}
}
