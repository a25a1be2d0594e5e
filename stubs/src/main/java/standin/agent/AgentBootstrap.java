// Stand-in: part of the stand-in loader's Java agent (not the mod). Boots Mixin from fabric.mod.json.
package standin.agent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.MixinService;

/**
 * What the agent does in premain:
 * <ol>
 * <li>reads every fabric.mod.json on the class path and collects its "mixins" entries (a config
 * name, or {"config": ..., "environment": "client" | "server" | "*"}; "server" ones are skipped
 * because the stand-in is a client),</li>
 * <li>boots Mixin (MixinBootstrap.init) with the stand-in service, found through
 * META-INF/services, registers the configs and tags each with its mod id,</li>
 * <li>moves Mixin from PREINIT through INIT to DEFAULT with the phase switch Mixin wired to the
 * service, and creates Mixin's transformer from the IMixinTransformerFactory Mixin offered,</li>
 * <li>registers the ClassFileTransformer that hands every class the system class loader defines
 * to that transformer.</li>
 * </ol>
 */
final class AgentBootstrap {

	private static final String MOD_JSON = "fabric.mod.json";

	private AgentBootstrap() {
	}

	/** Boots Mixin and installs the transformer; returns the registered config names. */
	static List<String> start(Instrumentation inst) {
		List<ConfigEntry> entries = readModJsons();

		MixinBootstrap.init();
		IMixinService current = MixinService.getService();
		if (!(current instanceof StandInMixinService service)) {
			throw new IllegalStateException("Mixin chose the service " + current.getName() + " ("
					+ current.getClass().getName() + "): META-INF/services/org.spongepowered.asm.service.IMixinService"
					+ " naming standin.agent.StandInMixinService must be on the class path");
		}

		Map<String, String> modIdByConfig = new LinkedHashMap<>();
		Set<String> rejected = new TreeSet<>();
		for (ConfigEntry entry : entries) {
			if (!appliesToThisSide(entry)) continue;
			if (modIdByConfig.putIfAbsent(entry.config(), entry.modId()) != null) continue;
			try {
				Mixins.addConfiguration(entry.config(), new ConfigSource(entry.modId(), entry.origin()));
			} catch (RuntimeException | Error e) {
				// The game would stop here; the stand-in reports it and still applies the other configs.
				rejected.add(entry.config());
				StandInAgent.recordFailure("Mixin rejected the config " + entry.config() + " of mod " + entry.modId(), e);
			}
		}
		Set<String> registered = new TreeSet<>();
		for (Config config : Mixins.getConfigs()) {
			registered.add(config.getName());
			String modId = modIdByConfig.get(config.getName());
			IMixinConfig mixinConfig = config.getConfig();
			if (modId != null && !mixinConfig.hasDecoration(FabricUtil.KEY_MOD_ID)) {
				mixinConfig.decorate(FabricUtil.KEY_MOD_ID, modId);
			}
		}
		List<String> applied = new ArrayList<>();
		for (String name : modIdByConfig.keySet()) {
			if (registered.contains(name)) applied.add(name);
			else if (!rejected.contains(name)) StandInAgent.recordFailure("Mixin config " + name + " of mod "
					+ modIdByConfig.get(name) + " is not applied (see the error above)", null);
		}

		// What a launcher does once the game is about to start: the configs above belong to the
		// DEFAULT environment and are only selected once Mixin is in that phase.
		service.gotoPhase(Phase.INIT);
		service.gotoPhase(Phase.DEFAULT);

		IMixinTransformerFactory factory = service.transformerFactory();
		if (factory == null) throw new IllegalStateException("Mixin offered no IMixinTransformerFactory to the service");
		IMixinTransformer transformer = factory.createTransformer();

		for (Class<?> loaded : inst.getInitiatedClasses(ClassLoader.getSystemClassLoader())) {
			service.markLoaded(loaded.getName());
		}
		inst.addTransformer(new MixinClassFileTransformer(inst, transformer, service), false);
		return applied;
	}

	// ---- fabric.mod.json ----------------------------------------------------------------------

	/** One "mixins" entry of a fabric.mod.json. */
	private record ConfigEntry(String modId, String config, String environment, String origin) {
	}

	private static List<ConfigEntry> readModJsons() {
		List<ConfigEntry> entries = new ArrayList<>();
		Enumeration<URL> urls;
		try {
			urls = ClassLoader.getSystemResources(MOD_JSON);
		} catch (IOException e) {
			StandInAgent.recordFailure("Could not list the " + MOD_JSON + " resources", e);
			return entries;
		}
		boolean found = false;
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			found = true;
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				readModJson(JsonParser.parseReader(reader).getAsJsonObject(), url.toString(), entries);
			} catch (Exception e) {
				StandInAgent.recordFailure("Could not read " + url, e);
			}
		}
		if (!found) StandInAgent.warn("No " + MOD_JSON + " on the class path: no mixin config to apply");
		return entries;
	}

	private static void readModJson(JsonObject root, String origin, List<ConfigEntry> entries) {
		String modId = root.has("id") ? root.get("id").getAsString() : "(unknown)";
		JsonElement mixins = root.get("mixins");
		if (mixins == null || mixins.isJsonNull()) return;
		if (!mixins.isJsonArray()) {
			StandInAgent.recordFailure(origin + ": \"mixins\" must be an array", null);
			return;
		}
		for (JsonElement element : mixins.getAsJsonArray()) {
			if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
				entries.add(new ConfigEntry(modId, element.getAsString(), "*", origin));
			} else if (element.isJsonObject() && element.getAsJsonObject().has("config")) {
				JsonObject object = element.getAsJsonObject();
				String environment = object.has("environment") ? object.get("environment").getAsString() : "*";
				entries.add(new ConfigEntry(modId, object.get("config").getAsString(), environment, origin));
			} else {
				StandInAgent.recordFailure(origin + ": invalid \"mixins\" entry " + element, null);
			}
		}
	}

	private static boolean appliesToThisSide(ConfigEntry entry) {
		switch (entry.environment()) {
			case "*":
			case "client":
				return true;
			case "server":
				return false;
			default:
				StandInAgent.recordFailure(entry.origin() + ": mixin config " + entry.config()
						+ " has the unknown environment \"" + entry.environment() + "\" (expected \"client\", \"server\" or \"*\")", null);
				return false;
		}
	}

	/** Where a config comes from, shown in Mixin's messages. */
	private record ConfigSource(String id, String origin) implements IMixinConfigSource {
		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getDescription() {
			return id + " (" + origin + ")";
		}
	}
}
