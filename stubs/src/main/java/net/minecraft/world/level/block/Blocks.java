// Stand-in for the game's block list: the few blocks the mod's jobs meet; not part of the mod.
package net.minecraft.world.level.block;

public final class Blocks {
	public static final Block AIR = new Block("minecraft:air");
	public static final Block STONE = new Block("minecraft:stone");
	public static final Block CHEST = new ChestBlock("minecraft:chest");
	public static final Block BARREL = new BarrelBlock("minecraft:barrel");
	public static final Block SHULKER_BOX = new ShulkerBoxBlock("minecraft:shulker_box");

	private Blocks() {
	}
}
