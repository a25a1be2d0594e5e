// Stand-in: part of the stand-in loader's Java agent (not the mod). Mixin's global property store.
package standin.agent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * The blackboard Mixin keeps its global state in (registered configs, the platform manager, the
 * subsystem version...). Registered in META-INF/services/org.spongepowered.asm.service.IGlobalPropertyService.
 * Mixin's own LaunchWrapper and ModLauncher blackboards fail to construct here, so this one is used.
 */
public final class StandInGlobalPropertyService implements IGlobalPropertyService {

	private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
	private static final Map<Key, Object> VALUES = new ConcurrentHashMap<>();

	private static final class Key implements IPropertyKey {
		private final String name;

		Key(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public StandInGlobalPropertyService() {
	}

	@Override
	public IPropertyKey resolveKey(String name) {
		return KEYS.computeIfAbsent(name, Key::new);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key) {
		return (T) VALUES.get(key);
	}

	@Override
	public void setProperty(IPropertyKey key, Object value) {
		if (!(key instanceof Key k)) throw new IllegalArgumentException("Foreign property key: " + key);
		if (value == null) VALUES.remove(k);
		else VALUES.put(k, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key, T defaultValue) {
		Object value = VALUES.get(key);
		return value == null ? defaultValue : (T) value;
	}

	@Override
	public String getPropertyString(IPropertyKey key, String defaultValue) {
		Object value = VALUES.get(key);
		return value == null ? defaultValue : value.toString();
	}
}
