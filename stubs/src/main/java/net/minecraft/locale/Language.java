// Stand-in for the game's language table: reads assets/<mod id>/lang/en_us.json of every mod on the classpath; not part of the mod.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static Language instance;
	private final Map<String, String> table = new HashMap<>();

	public static synchronized Language getInstance() {
		// Built once from the classpath on first use; the game instead swaps in a new instance
		// whenever the client loads a language.
		if (instance == null) instance = new Language();
		return instance;
	}

	private Language() {
		try {
			ClassLoader loader = Language.class.getClassLoader();
			Enumeration<URL> mods = loader.getResources("fabric.mod.json");
			while (mods.hasMoreElements()) {
				String id = read(mods.nextElement().openStream()).get("id").getAsString();
				Enumeration<URL> langs = loader.getResources("assets/" + id + "/lang/en_us.json");
				while (langs.hasMoreElements()) {
					read(langs.nextElement().openStream()).entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("lang files unreadable", e);
		}
	}

	private static JsonObject read(InputStream in) throws Exception {
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	public boolean has(String key) {
		return table.containsKey(key);
	}

	/** A missing key shows the key itself, as in the game. */
	public String getOrDefault(String key) {
		return table.getOrDefault(key, key);
	}
}
