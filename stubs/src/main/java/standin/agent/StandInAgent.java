// Stand-in: part of the stand-in loader's Java agent (not the mod). Applies the mod's mixins.
package standin.agent;

import java.io.PrintStream;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in loader's Java agent (-javaagent:target/inventorymanager-1.0.0-agent.jar). Before
 * the game's main class loads, {@link AgentBootstrap} reads the "mixins" of every fabric.mod.json
 * on the class path, boots Mixin with the stand-in service and registers a ClassFileTransformer
 * that runs Mixin on every class the system class loader defines.
 *
 * <p>This class only uses JDK types, so the loader can call the API below (and premain can report
 * a broken class path) without linking Mixin. Problems are printed to stderr and kept in
 * {@link #failures()}; the JVM still starts.
 */
public final class StandInAgent {

	/** The side Mixin is told; the stand-in runs the client with its integrated server. */
	public static final String SIDE = "CLIENT";

	private static volatile boolean active;
	private static volatile Instrumentation instrumentation;
	private static final List<String> configs = Collections.synchronizedList(new ArrayList<>());
	private static final List<String> failures = Collections.synchronizedList(new ArrayList<>());
	private static final Set<String> transformed = ConcurrentHashMap.newKeySet();

	private StandInAgent() {
	}

	public static synchronized void premain(String args, Instrumentation inst) {
		if (instrumentation != null) return;
		instrumentation = inst;
		try {
			configs.addAll(AgentBootstrap.start(inst));
			active = true;
		} catch (NoClassDefFoundError e) {
			recordFailure("The stand-in Mixin agent could not start (is sponge-mixin, ASM and Gson on the class path?),"
					+ " no mixin will be applied", e);
		} catch (Throwable t) {
			recordFailure("The stand-in Mixin agent could not start, no mixin will be applied", t);
		}
	}

	// ---- reporting (used by the other agent classes) ------------------------------------------

	static void recordFailure(String message, Throwable t) {
		String summary = message;
		if (t != null) {
			Throwable root = t;
			while (root.getCause() != null && root.getCause() != root) root = root.getCause();
			summary = message + ": " + t + (root == t ? "" : " <- " + root);
		}
		failures.add(summary);
		PrintStream err = System.err;
		synchronized (err) {
			err.println("[StandInAgent/ERROR] " + message);
			if (t != null) t.printStackTrace(err);
		}
	}

	static void warn(String message) {
		System.err.println("[StandInAgent/WARN] " + message);
	}

	static void markTransformed(String className) {
		transformed.add(className);
	}

	// ---- API for the stand-in loader ----------------------------------------------------------

	/** True when the agent started and Mixin's transformer is registered. */
	public static boolean isActive() {
		return active;
	}

	/** The side Mixin runs as ("CLIENT"). */
	public static String side() {
		return SIDE;
	}

	/** The Instrumentation the JVM gave the agent, or null when the agent is not loaded. */
	public static Instrumentation instrumentation() {
		return instrumentation;
	}

	/** The mixin configs registered with Mixin, in fabric.mod.json order. */
	public static List<String> mixinConfigs() {
		synchronized (configs) {
			return List.copyOf(configs);
		}
	}

	/**
	 * Dotted names of the classes Mixin changed so far. Mixins are applied when a class loads, so a
	 * target shows up here only once something used it.
	 */
	public static Set<String> transformedClasses() {
		return Collections.unmodifiableSet(new TreeSet<>(transformed));
	}

	/** Whether Mixin changed the class with this dotted name when it was loaded. */
	public static boolean isTransformed(String className) {
		return transformed.contains(className);
	}

	/** Everything that went wrong so far: start-up problems and classes Mixin failed on. */
	public static List<String> failures() {
		synchronized (failures) {
			return List.copyOf(failures);
		}
	}

	/** Throws when the agent is not active or a failure was recorded; the game would have crashed. */
	public static void checkNoFailures() {
		List<String> current = failures();
		if (!active || !current.isEmpty()) {
			throw new IllegalStateException((active ? "" : "The stand-in Mixin agent is not active. ")
					+ "Mixin failures: " + current);
		}
	}
}
