// Stand-in for the game's key mapping: a named action bound to a key, counting presses made while no screen is open; not part of the mod.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private static final Map<Integer, List<KeyMapping>> BY_KEY = new HashMap<>();

	private final String name;
	private final InputConstants.Key defaultKey;
	private final Category category;
	private InputConstants.Key key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.name = name;
		this.defaultKey = type.getOrCreate(keyCode);
		this.key = defaultKey;
		this.category = category;
		ALL.add(this);
		resetMapping();
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	/** True once for each press counted since the last call. */
	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public static void resetMapping() {
		BY_KEY.clear();
		for (KeyMapping mapping : ALL) {
			if (mapping.key != InputConstants.UNKNOWN) BY_KEY.computeIfAbsent(mapping.key.getValue(), ignored -> new ArrayList<>()).add(mapping);
		}
	}

	/** A press with no screen open counts as a click of every mapping bound to that key. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : BY_KEY.getOrDefault(key.getValue(), List.of())) mapping.clickCount++;
	}

	public record Category(Identifier id) {
		private static final List<Category> SORT_ORDER = new ArrayList<>();

		public static Category register(Identifier id) {
			Category category = new Category(id);
			SORT_ORDER.add(category);
			return category;
		}

		/** key.category.<namespace>.<path>, the category's heading in Controls. */
		public String translationKey() {
			return "key.category." + id.getNamespace() + "." + id.getPath();
		}
	}
}
