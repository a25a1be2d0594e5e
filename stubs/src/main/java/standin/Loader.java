// Stand-in for Fabric Loader's start: reads every fabric.mod.json on the classpath and calls the entrypoints,
// "main" first, then "client", as the game does. The mixins were applied earlier by standin.agent.StandInAgent.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Loader {
	private static final List<JsonObject> MODS = new ArrayList<>();

	private Loader() {
	}

	public static synchronized void boot() {
		if (!MODS.isEmpty()) return;
		try {
			Enumeration<URL> files = Loader.class.getClassLoader().getResources("fabric.mod.json");
			while (files.hasMoreElements()) {
				try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
					MODS.add(JsonParser.parseReader(reader).getAsJsonObject());
				}
			}
			for (Object entrypoint : entrypoints("main")) ((ModInitializer) entrypoint).onInitialize();
			for (Object entrypoint : entrypoints("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
		} catch (Exception e) {
			throw new IllegalStateException("The stand-in loader could not start the mods", e);
		}
	}

	/** Entries are class names, or objects whose "value" is one. */
	private static List<Object> entrypoints(String kind) throws Exception {
		List<Object> result = new ArrayList<>();
		for (JsonObject mod : MODS) {
			JsonObject all = mod.getAsJsonObject("entrypoints");
			JsonArray list = all == null ? null : all.getAsJsonArray(kind);
			if (list == null) continue;
			for (JsonElement entry : list) {
				String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				result.add(Class.forName(name).getDeclaredConstructor().newInstance());
			}
		}
		return result;
	}
}
