// The start, run in the stand-in game: boots it with the mod through the loader and plays one short session. Not part of the mod.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Start {
	private Start() {
	}

	public static void main(String[] args) throws Exception {
		// Auto deposit on, and a rule sending cobblestone to the chest two blocks east of the player.
		Path config = Files.createDirectories(Path.of("config"));
		Files.writeString(config.resolve("inventorymanager_settings.properties"), "autoDeposit=true\n");
		Files.writeString(config.resolve("inventorymanager_auto_deposit.txt"), "minecraft:overworld:2:64:0;minecraft:cobblestone\n");

		Game game = Game.start();
		BlockPos chestPos = new BlockPos(2, 64, 0);
		game.moveTo(0.5, 64, 0.5);
		game.placeBlock(chestPos, Blocks.CHEST.defaultBlockState());
		game.inventory().setItem(0, new ItemStack(Items.COBBLESTONE, 10));
		game.inventory().setItem(9, new ItemStack(Items.COBBLESTONE, 64));
		game.inventory().setItem(12, new ItemStack(Items.COBBLESTONE, 30));
		game.inventory().setItem(13, new ItemStack(Items.DIRT, 5));
		game.container(chestPos).setItem(4, new ItemStack(Items.STONE, 3));

		System.out.println("Before: inventory " + describe(game.inventory()));
		System.out.println("Before: chest     " + describe(game.container(chestPos)));
		game.ticks(11);
		System.out.println("After 11 ticks: inventory " + describe(game.inventory()));
		System.out.println("After 11 ticks: chest     " + describe(game.container(chestPos)));

		// The player opens the chest and presses R: the chest is sorted on a later tick.
		game.container(chestPos).setItem(20, new ItemStack(Items.DIRT, 9));
		game.container(chestPos).setItem(7, new ItemStack(Items.COBBLESTONE, 10));
		game.useBlock(chestPos);
		System.out.println("Chest screen open: " + game.client.screen.getClass().getSimpleName() + ", chest " + describe(game.container(chestPos)));
		game.tapKey(org.lwjgl.glfw.GLFW.GLFW_KEY_R);
		System.out.println("After R:        chest " + describe(game.container(chestPos)));

		// The column sort button above the chest (the mod's mixin adds it): sorted items fill column by column.
		int[] origin = game.imageOrigin();
		game.click(origin[0] + 154, origin[1] + 10);
		System.out.println("After the column sort button: chest " + describe(game.container(chestPos)));
	}

	/** Non-empty slots as slot=count item. */
	static String describe(Container container) {
		StringJoiner out = new StringJoiner(", ", "[", "]");
		for (int i = 0; i < container.getContainerSize(); i++) {
			ItemStack stack = container.getItem(i);
			if (!stack.isEmpty()) out.add(i + "=" + stack);
		}
		return out.toString();
	}
}
