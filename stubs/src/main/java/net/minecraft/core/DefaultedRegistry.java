// Stand-in for the game's item registry: ids in registration order; not part of the mod.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class DefaultedRegistry<T> implements Iterable<T> {
	private final Identifier defaultKey;
	private final Map<Identifier, T> byKey = new LinkedHashMap<>();
	private final Map<T, Identifier> keys = new LinkedHashMap<>();

	public DefaultedRegistry(Identifier defaultKey) {
		this.defaultKey = defaultKey;
	}

	public <V extends T> V register(Identifier id, V value) {
		byKey.put(id, value);
		keys.put(value, id);
		return value;
	}

	/** An unregistered value answers the default key, as the game's defaulted registries do. */
	public Identifier getKey(T value) {
		return keys.getOrDefault(value, defaultKey);
	}

	/** An unknown id answers the default entry. */
	public T getValue(Identifier id) {
		T value = byKey.get(id);
		return value != null ? value : byKey.get(defaultKey);
	}

	public boolean containsKey(Identifier id) {
		return byKey.containsKey(id);
	}

	@Override
	public Iterator<T> iterator() {
		return byKey.values().iterator();
	}
}
