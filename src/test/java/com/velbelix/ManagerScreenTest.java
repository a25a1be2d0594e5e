/*
 * Plays the manager screen, opened with I, by clicks, wheel scrolls and typing, and checks the
 * drawn text and the config files each step writes. boot writes known chests and favourites and
 * places three of the chests; each test reopens the manager on its first page with an empty
 * inventory. Helpers find a text in the current frame, scroll until it shows, and click one pixel
 * inside it. The tests run in @Order order and depend on one another.
 */
package com.velbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.velbelix.screen.InventoryManagerScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/** J11 to J14: the manager screen's Chests, Favourites, Actions and Settings pages, played by clicks and typing; then the range clamps, the search and the chest list filter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagerScreenTest {
	// In order: the Actions page applies the favourites before the Favourites page clears them, and the last test
	// starts from the ranges the Settings test saved.
	static Game game;

	@BeforeAll
	static void boot() throws Exception {
		game = Sessions.start();
		// Chest lines are "dimension;x;y;z;name;…"; blocks exist only for Mine, Near and Far, and
		// Neth sits in the nether.
		Files.writeString(Sessions.CONFIG.resolve("inventorymanager_chests.txt"), String.join("\n",
				"minecraft:overworld;2;64;0;Mine;;0;front", "minecraft:overworld;1;64;1;Near;;0;front",
				"minecraft:the_nether;1;64;0;Neth;;0;front", "minecraft:overworld;30;64;0;Far;;0;front"));
		// Favourites: slot 0 sword, slot 4 bread and the off-hand shield.
		Files.writeString(Sessions.CONFIG.resolve("inventorymanager_favorites.txt"), "0;minecraft:diamond_sword\n4;minecraft:bread\noffhand;minecraft:shield\n");
		for (BlockPos pos : new BlockPos[]{new BlockPos(2, 64, 0), new BlockPos(1, 64, 1), new BlockPos(30, 64, 0)}) game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		// With the player at (0.5, 64, 0.5), Near at (1, 64, 1) is closer than Mine at (2, 64, 0),
		// and Far at x 30 is the farthest.
		game.moveTo(0.5, 64, 0.5);
	}

	/** A fresh manager, opened with I, on its first page. */
	@BeforeEach
	void openManager() {
		// At most three Escape taps close screens left by the previous test.
		for (int i = 0; i < 3 && game.client.screen != null; i++) game.tapKey(GLFW.GLFW_KEY_ESCAPE);
		for (int i = 0; i < game.inventory().getContainerSize(); i++) game.inventory().setItem(i, ItemStack.EMPTY);
		game.tapKey(GLFW.GLFW_KEY_I);
		assertInstanceOf(InventoryManagerScreen.class, game.client.screen);
	}

	/** The first text drawn that contains part, or null. */
	private static Drawn shown(String part) {
		// Matches by contains, so a label that is part of a longer text picks the first element
		// drawn with it.
		return game.frame(0, 0).drawn().stream().filter(d -> "text".equals(d.kind()) && d.label().contains(part)).findFirst().orElse(null);
	}

	/** Scrolls the page down, one wheel notch at a time, until the text is drawn. */
	private static Drawn scrollTo(String part) {
		// At most 20 wheel notches down at (500, 300); the page may already show the text, in
		// which case nothing scrolls.
		for (int i = 0; i < 20 && shown(part) == null; i++) game.scroll(500, 300, -1);
		Drawn found = shown(part);
		assertNotNull(found, "never shown: " + part);
		return found;
	}

	private static void scrollToTop() {
		// Always 20 notches up, with no check that the top was reached.
		for (int i = 0; i < 20; i++) game.scroll(500, 300, 1);
	}

	private static void click(Drawn at) {
		// One pixel inside the drawn text's corner, so the click lands on the element and not on
		// its edge.
		game.click(at.x() + 1, at.y() + 1);
	}

	private static void click(String part) {
		click(scrollTo(part));
	}

	private static void type(String text) {
		game.typeText(text);
		// Enter commits the typed value; the range tests read the file right after.
		game.tapKey(GLFW.GLFW_KEY_ENTER);
	}

	private static String stack(int slot) {
		return game.inventory().getItem(slot).toString();
	}

	@Test
	@Order(1)
	void chestsPageListsNearbyChestsAndEditsTheChosenChestsItems() {
		// "◇" marks an unselected chest; after the click the same row reads "◆ Mine".
		Drawn near = shown("◇ Near");
		Drawn mine = shown("◇ Mine");
		assertTrue(near != null && mine != null && near.y() < mine.y(), "nearest first");
		assertNull(shown("Neth"), "another dimension");
		assertNull(shown("Far"), "beyond the auto deposit range");
		click(mine);
		assertNotNull(shown("◆ Mine"));
		click("Ajouter des objets");
		click("Nourriture (");
		click("Bread");
		// Auto-deposit rules use "dimension:x:y:z;id", with colons where the chests file uses
		// semicolons.
		String key = "minecraft:overworld:2:64:0;";
		assertTrue(Sessions.read("inventorymanager_auto_deposit.txt").contains(key + "minecraft:bread"));
		scrollToTop();
		click("Rechercher un objet");
		// The ids read fleau_des: only the name, with its accent folded, matches.
		game.typeText("fleau des");
		click("Fléau des arthropodes III");
		assertTrue(Sessions.read("inventorymanager_auto_deposit.txt").contains(key + "generated:enchanted_book/fleau_des_arthropodes/3"));
		// A second click on the same entry removes the rule the first click added.
		click("Fléau des arthropodes III");
		assertFalse(Sessions.read("inventorymanager_auto_deposit.txt").contains("fleau"), "a second click removes it");
		scrollToTop();
		// Clicking the last chosen item removes it, leaving the chest with no rule and the
		// empty-list message.
		click("Bread");
		assertFalse(Sessions.read("inventorymanager_auto_deposit.txt").contains(key), "removed from the chest's list");
		assertNotNull(shown("Aucun objet sélectionné"));
	}

	@Test
	@Order(2)
	void searchFoldsCaseAndAccentsAndSaysWhenNothingMatches() {
		click("Mine");
		click("Ajouter des objets");
		click("Rechercher un objet");
		// Upper case with an accent still matches, giving five entries under the enchantment
		// group.
		game.typeText("FLÉAU DES");
		assertNotNull(scrollTo("Enchantement (5)"));
		game.tapKey(GLFW.GLFW_KEY_DELETE);
		game.typeText("zzz");
		assertNotNull(scrollTo("Aucun résultat"));
	}

	@Test
	@Order(3)
	void actionsRowsSortRestackApplyFavouritesAndSortTheOpenChest() {
		click("Actions");
		game.inventory().setItem(12, new ItemStack(Items.STONE, 20));
		game.inventory().setItem(15, new ItemStack(Items.DIRT, 5));
		game.inventory().setItem(20, new ItemStack(Items.STONE, 30));
		click("Trier l'inventaire");
		// Sorting merges 20 + 30 stone into 50 and orders dirt before stone from slot 9, leaving
		// slot 20 empty.
		assertEquals("5 minecraft:dirt", stack(9));
		assertEquals("50 minecraft:stone", stack(10));
		assertTrue(game.inventory().getItem(20).isEmpty());
		game.inventory().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
		game.inventory().setItem(30, new ItemStack(Items.COBBLESTONE, 20));
		click("Regrouper les piles");
		// Restacking pours the 20 cobblestone from slot 30 into the 10 in slot 0.
		assertEquals("30 minecraft:cobblestone", stack(0));
		assertTrue(game.inventory().getItem(30).isEmpty());
		game.inventory().setItem(22, new ItemStack(Items.DIAMOND_SWORD));
		game.inventory().setItem(25, new ItemStack(Items.BREAD, 4));
		game.inventory().setItem(31, new ItemStack(Items.SHIELD));
		click("Appliquer les favoris");
		// The sword moves from 22 to 0, the bread from 25 to 4 and the shield from 31 to the
		// off-hand slot 40.
		assertEquals("1 minecraft:diamond_sword", stack(0));
		assertEquals("4 minecraft:bread", stack(4));
		assertEquals("1 minecraft:shield", stack(40));

		BlockPos pos = new BlockPos(-2, 64, 0);
		game.placeBlock(pos, Blocks.CHEST.defaultBlockState());
		Container chest = game.container(pos);
		chest.setItem(2, new ItemStack(Items.COBBLESTONE, 10));
		chest.setItem(5, new ItemStack(Items.STONE, 3));
		chest.setItem(8, new ItemStack(Items.COBBLESTONE, 40));
		game.useBlock(pos);
		int[] origin = game.imageOrigin();
		// Opens the chest screen's menu, then clicks its row that leads to the manager.
		game.click(origin[0] + 166, origin[1] + 10);
		game.click(origin[0] + 228, origin[1] + 62);
		assertInstanceOf(InventoryManagerScreen.class, game.client.screen, "the ⋯ menu's manager row");
		click("Actions");
		click("Trier le coffre ouvert");
		// 10 + 40 cobblestone merge into slot 0 and the stone follows in slot 1, emptying slot 8.
		assertEquals("50 minecraft:cobblestone", chest.getItem(0).toString());
		assertEquals("3 minecraft:stone", chest.getItem(1).toString());
		assertTrue(chest.getItem(8).isEmpty());
	}

	@Test
	@Order(4)
	void favouritesPageDeletesOneLocksAndClearsAll() {
		click("Favoris");
		// Rows number slots from 1, so slot 0 shows as "Emplacement 1" and slot 4 as "Emplacement
		// 5".
		assertNotNull(shown("Emplacement 1 : diamond sword"));
		Drawn bread = shown("Emplacement 5 : bread");
		assertNotNull(scrollTo("Main secondaire : shield"));
		scrollToTop();
		// Picks the "Retirer" button drawn on the same line as the bread row.
		click(game.frame(0, 0).drawn().stream().filter(d -> "Retirer".equals(d.label()) && d.y() == bread.y()).findFirst().orElseThrow());
		assertFalse(Sessions.read("inventorymanager_favorites.txt").contains("bread"));
		assertNotNull(shown("Emplacement 5 : vide"));
		// The lock row's label flips between "Déverrouillé" and "Verrouillé"; while locked,
		// clearing all leaves the file as it was.
		click("Déverrouillé");
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("favoriteEditLock=true"));
		click("Tout effacer");
		assertTrue(Sessions.read("inventorymanager_favorites.txt").contains("0;minecraft:diamond_sword"), "locked");
		click("Verrouillé");
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("favoriteEditLock=false"));
		click("Tout effacer");
		assertFalse(Sessions.read("inventorymanager_favorites.txt").contains("minecraft:"));
		assertNotNull(shown("Emplacement 1 : vide"));
	}

	@Test
	@Order(5)
	void settingsRowsToggleAndSaveAndTheRangeRowsDownToTheLastOne() {
		click("Paramètres");
		// Pairs each settings key with its row label; the leading "] " selects the toggle row over
		// other text holding the same word, since shown returns the first match.
		String[][] toggles = {{"sortInventory", "Tri de l'inventaire"}, {"sortChest", "Tri des coffres"}, {"restack", "Regroupement des piles"},
				{"favorites", "] Favoris"}, {"applyFavorites", "Application des favoris"}, {"autoRefill", "Réserve auto"},
				{"autoDeposit", "] Dépôt auto"}, {"shield", "Bouclier auto"}};
		for (String[] toggle : toggles) {
			// A row reads "[Activé]" when on; each toggle is clicked twice, so the test ends with
			// the settings it started with.
			boolean on = scrollTo(toggle[1]).label().startsWith("[Activé]");
			click(toggle[1]);
			assertTrue(Sessions.read("inventorymanager_settings.properties").contains(toggle[0] + "=" + !on), toggle[0]);
			click(toggle[1]);
			assertTrue(Sessions.read("inventorymanager_settings.properties").contains(toggle[0] + "=" + on), toggle[0]);
		}
		click("Portée du dépôt auto");
		game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
		// The typed value exceeds 50 and is saved as 50, the top of the deposit range.
		type("99");
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("autoDepositRangeBlocks=50"));
		click("Distance des icônes");
		game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
		game.tapKey(GLFW.GLFW_KEY_BACKSPACE);
		type("99");
		// Clamped to 64 both in the file and in the row's "[64/64]".
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("chestIconRenderRangeBlocks=64"));
		assertNotNull(shown("[64/64]"));
	}

	@Test
	@Order(6)
	void rangesClampAtOneAndTheChestListFollowsTheAutoDepositRange() {
		// Far, 30 blocks away, now lists because the previous test saved a range of 50.
		assertNotNull(scrollTo("◇ Far"), "30 blocks away, within 50");
		assertNull(shown("Neth"));
		click("Paramètres");
		click("Portée du dépôt auto");
		game.tapKey(GLFW.GLFW_KEY_DELETE);
		game.typeText("0x");
		click("Activer ou désactiver");
		// A click elsewhere, not Enter, commits "0x", which is saved as 1, the bottom of the
		// range.
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("autoDepositRangeBlocks=1"), "a click outside saves");
		click("Distance des icônes");
		game.tapKey(GLFW.GLFW_KEY_DELETE);
		type("0");
		assertTrue(Sessions.read("inventorymanager_settings.properties").contains("chestIconRenderRangeBlocks=1"));
		click("Coffres");
		// With a range of one block, Near at (1, 64, 1) no longer lists.
		assertNotNull(shown("Aucun coffre connu à portée"), "Near is more than one block away");
	}
}
