// Stand-in for the game's world draw collector: keeps each submitted item with its place relative to the camera,
// its pose and its overlay, so a run can print what a frame shows; not part of the mod.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SubmitNodeCollector {
	/** An item drawn in the world at pose (its origin relative to the camera is pose's translation) with the packed overlay. */
	public record SubmittedItem(ItemStack stack, Matrix4f pose, int overlay) {
		public Vector3f cameraRelative() {
			return pose.getTranslation(new Vector3f());
		}
	}

	private final List<SubmittedItem> items = new ArrayList<>();

	public void submitItem(ItemStack stack, Matrix4f pose, int overlay) {
		items.add(new SubmittedItem(stack, pose, overlay));
	}

	public List<SubmittedItem> items() {
		return items;
	}
}
