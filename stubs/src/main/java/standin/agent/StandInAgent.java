// Stand-in for Fabric Loader's mixin start: the loader's Java agent (not the mod). Before the game classes load,
// it reads the "mixins" configs named by every fabric.mod.json on the classpath, boots the real Mixin library with
// the stand-in service and passes every class the application class loader defines through Mixin's transformer.
package standin.agent;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInAgent {
	private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "standin/agent/", "org/spongepowered/", "org/objectweb/", "com/google/"};
	/** A class file the JVM refuses: a mixin that fails stops the class from loading, as it stops the game. */
	private static final byte[] BROKEN_CLASS = new byte[16];

	private StandInAgent() {
	}

	public static void premain(String args, Instrumentation instrumentation) throws Exception {
		MixinBootstrap.init();
		Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
		while (mods.hasMoreElements()) {
			try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
				JsonElement mixins = JsonParser.parseReader(reader).getAsJsonObject().get("mixins");
				if (mixins == null) continue;
				// An entry is a config name, or {"config": ..., "environment": ...}; the stand-in is a client.
				for (JsonElement entry : mixins.getAsJsonArray()) {
					if (entry.isJsonPrimitive()) Mixins.addConfiguration(entry.getAsString());
					else if (!"server".equals(entry.getAsJsonObject().has("environment") ? entry.getAsJsonObject().get("environment").getAsString() : "*")) Mixins.addConfiguration(entry.getAsJsonObject().get("config").getAsString());
				}
			}
		}
		StandInMixinService service = (StandInMixinService) MixinService.getService();
		service.gotoPhase(Phase.INIT);
		service.gotoPhase(Phase.DEFAULT);
		IMixinTransformer transformer = service.createTransformer();
		ClassLoader system = ClassLoader.getSystemClassLoader();
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (className == null || loader != system || redefined != null || skipped(className)) return null;
				String name = className.replace('/', '.');
				try {
					byte[] result = transformer.transformClassBytes(name, name, bytes);
					return result == bytes ? null : result;
				} catch (Throwable t) {
					System.err.println("[stand-in loader] Mixin failed on " + name);
					t.printStackTrace();
					return BROKEN_CLASS;
				} finally {
					service.markLoaded(name);
				}
			}
		});
	}

	private static boolean skipped(String className) {
		for (String prefix : SKIPPED) {
			if (className.startsWith(prefix)) return true;
		}
		return false;
	}
}
