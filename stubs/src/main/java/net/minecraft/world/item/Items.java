// Stand-in for the game's item list: a small registry of common items; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only a few of the game's items, each with a fixed stack size and a literal English
 * name, where the game uses translated names.
 */
public final class Items {
	/**
	 * Air is a plain Item here, while the game registers an AirItem for it.
	 */
	public static final Item AIR = register("air", new Item(64, "Air"));
	public static final Item STONE = register("stone", new BlockItem(64, "Stone"));
	public static final Item COBBLESTONE = register("cobblestone", new BlockItem(64, "Cobblestone"));
	public static final Item DIRT = register("dirt", new BlockItem(64, "Dirt"));
	public static final Item OAK_LOG = register("oak_log", new BlockItem(64, "Oak Log"));
	public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(64, "Oak Planks"));
	public static final Item TORCH = register("torch", new BlockItem(64, "Torch"));
	public static final Item CHEST = register("chest", new BlockItem(64, "Chest"));
	public static final Item BARREL = register("barrel", new BlockItem(64, "Barrel"));
	public static final Item SHULKER_BOX = register("shulker_box", new BlockItem(1, "Shulker Box"));
	public static final Item COAL = register("coal", new Item(64, "Coal"));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(64, "Iron Ingot"));
	public static final Item DIAMOND = register("diamond", new Item(64, "Diamond"));
	public static final Item REDSTONE = register("redstone", new BlockItem(64, "Redstone Dust"));
	public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(1, "Diamond Sword"));
	public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(1, "Diamond Pickaxe"));
	public static final Item BOW = register("bow", new Item(1, "Bow"));
	public static final Item ARROW = register("arrow", new Item(64, "Arrow"));
	public static final Item SHIELD = register("shield", new Item(1, "Shield"));
	public static final Item BREAD = register("bread", new Item(64, "Bread"));
	public static final Item APPLE = register("apple", new Item(64, "Apple"));
	public static final Item COOKED_BEEF = register("cooked_beef", new Item(64, "Steak"));
	public static final Item ENDER_PEARL = register("ender_pearl", new Item(16, "Ender Pearl"));
	public static final Item SNOWBALL = register("snowball", new Item(16, "Snowball"));
	public static final Item POTION = register("potion", new Item(1, "Potion"));
	public static final Item SPLASH_POTION = register("splash_potion", new Item(1, "Splash Potion"));
	public static final Item LINGERING_POTION = register("lingering_potion", new Item(1, "Lingering Potion"));
	public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(1, "Enchanted Book"));

	private Items() {
	}

	private static Item register(String id, Item item) {
		return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), item);
	}
}
