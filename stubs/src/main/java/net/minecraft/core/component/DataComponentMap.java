// Stand-in for the game's component map of a stack; its text lists the components in name order; not part of the mod.
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;

public final class DataComponentMap {
	final Map<String, Object> values = new TreeMap<>();
	final Map<String, DataComponentType<?>> types = new TreeMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		// Entries are keyed by the type's name, not by the type object as in the game, so
		// same-named types collide.
		return (T) values.get(type.toString());
	}

	public <T> T set(DataComponentType<T> type, T value) {
		types.put(type.toString(), type);
		@SuppressWarnings("unchecked")
		T old = (T) (value == null ? values.remove(type.toString()) : values.put(type.toString(), value));
		return old;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public DataComponentMap copy() {
		DataComponentMap copy = new DataComponentMap();
		copy.values.putAll(values);
		copy.types.putAll(types);
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DataComponentMap map && map.values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
