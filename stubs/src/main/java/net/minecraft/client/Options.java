// Stand-in for the game's options: the key mappings shown in Controls, saved to and read from options.txt; not part of the mod.
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class Options {
	private static final KeyMapping.Category INVENTORY = KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"));
	private static final KeyMapping.Category MULTIPLAYER = KeyMapping.Category.register(Identifier.withDefaultNamespace("multiplayer"));

	public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, INVENTORY);
	public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, MULTIPLAYER);
	/** The list Options > Controls shows, grouped by category. */
	public KeyMapping[] keyMappings = {keyInventory, keyChat};

	private final Path file;
	private final Map<String, String> saved = new LinkedHashMap<>();

	public Options(Path gameDirectory) {
		this.file = gameDirectory.resolve("options.txt");
		load();
	}

	public void load() {
		saved.clear();
		try {
			if (Files.exists(file)) {
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					int colon = line.indexOf(':');
					if (colon > 0) saved.put(line.substring(0, colon), line.substring(colon + 1));
				}
			}
		} catch (IOException ignored) {
		}
		for (KeyMapping mapping : keyMappings) applySavedBinding(mapping);
	}

	/** Gives a mapping the key saved for it, if any. */
	public void applySavedBinding(KeyMapping mapping) {
		String value = saved.get("key_" + mapping.getName());
		if (value != null) mapping.setKey(InputConstants.getKey(value));
		KeyMapping.resetMapping();
	}

	/** Writes the listed mappings, as the game writes its options: lines of anything else are gone. */
	public void save() {
		List<String> lines = new ArrayList<>();
		for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.getKey().getName());
		try {
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
	}
}
