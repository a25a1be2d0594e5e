// Stand-in for Fabric API's key mapping registration: gives the mapping the binding saved in options.txt; listing it in Options is left to the mod, as the mapping comes after the options; not part of the mod.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		Minecraft.getInstance().options.applySavedBinding(mapping);
		return mapping;
	}
}
