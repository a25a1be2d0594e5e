// Stand-in: part of the stand-in loader's Java agent (not the mod). Runs Mixin on class loading.
package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;

/**
 * Passes every class the system class loader defines through Mixin, except the JDK's, Mixin's,
 * ASM's, Google's and the agent's own. Mixin's errors would be swallowed by the JVM if they left
 * transform(), so they are caught here: printed, recorded for StandInAgent.failures(), and (unless
 * -Dstandin.mixin.lenient=true) the class load is made to fail, as a mixin failure stops the game.
 *
 * <p>Classes Mixin synthesises for a target (inner classes copied from a mixin, @ModifyArgs
 * argument bundles) do not exist as class files, so the system class loader could never find them:
 * they are generated and defined right after the target that references them is transformed.
 */
final class MixinClassFileTransformer implements ClassFileTransformer {

	private static final String[] SKIPPED_PREFIXES = {
			"java/", "javax/", "jdk/", "sun/", "com/sun/",
			"standin/agent/", "org/spongepowered/", "org/objectweb/", "com/google/",
	};

	/**
	 * A class file with a bad magic number: defineClass throws
	 * "ClassFormatError: Incompatible magic value 0 in class file ..." for it.
	 */
	private static final byte[] BROKEN_CLASS = new byte[16];

	private final Instrumentation inst;
	private final IMixinTransformer transformer;
	private final StandInMixinService service;
	private final ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
	private final boolean lenient = Boolean.getBoolean("standin.mixin.lenient");

	/** Internal names of synthetic classes the agent defined. */
	private final Set<String> definedSynthetic = ConcurrentHashMap.newKeySet();
	/** Synthetic classes being defined by this thread: they must not go through Mixin again. */
	private final ThreadLocal<Set<String>> defining = ThreadLocal.withInitial(HashSet::new);
	private volatile Method defineClass;

	MixinClassFileTransformer(Instrumentation inst, IMixinTransformer transformer, StandInMixinService service) {
		this.inst = inst;
		this.transformer = transformer;
		this.service = service;
	}

	static boolean isSkipped(String internalName) {
		for (String prefix : SKIPPED_PREFIXES) {
			if (internalName.startsWith(prefix)) return true;
		}
		return false;
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) {
		if (className == null || loader != systemLoader || classBeingRedefined != null) return null;
		String name = className.replace('/', '.');
		try {
			if (isSkipped(className) || defining.get().contains(className)) return null;
			byte[] result;
			try {
				result = transformer.transformClassBytes(name, name, classfileBuffer);
			} catch (Throwable t) {
				StandInAgent.recordFailure("Mixin failed on " + name, t);
				return lenient ? null : BROKEN_CLASS;
			}
			if (result == null || result == classfileBuffer || Arrays.equals(result, classfileBuffer)) return null;
			StandInAgent.markTransformed(name);
			defineSyntheticClasses(result, protectionDomain);
			return result;
		} finally {
			// After the transformation: Mixin treats a target that is already loaded as an error.
			service.markLoaded(name);
		}
	}

	/** Generates and defines the synthetic classes the given class (and they, in turn) refer to. */
	private void defineSyntheticClasses(byte[] classBytes, ProtectionDomain protectionDomain) {
		ISyntheticClassRegistry registry = transformer.getExtensions() == null ? null
				: transformer.getExtensions().getSyntheticClassRegistry();
		if (registry == null) return;
		Deque<byte[]> pending = new ArrayDeque<>();
		pending.push(classBytes);
		while (!pending.isEmpty()) {
			for (String ref : classReferences(pending.pop())) {
				if (definedSynthetic.contains(ref)) continue;
				ISyntheticClassInfo info = registry.findSyntheticClass(ref);
				// add() claims the class, so two threads never define it twice.
				if (info == null || !definedSynthetic.add(ref)) continue;
				String dotted = ref.replace('/', '.');
				try {
					byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), dotted);
					if (generated == null) continue;
					defineInSystemLoader(ref, dotted, generated, protectionDomain);
					pending.push(generated);
				} catch (Throwable t) {
					StandInAgent.recordFailure("Could not define the synthetic class " + dotted + " generated by Mixin", t);
				}
			}
		}
	}

	private void defineInSystemLoader(String internalName, String dotted, byte[] bytes, ProtectionDomain pd)
			throws ReflectiveOperationException {
		Set<String> mine = defining.get();
		mine.add(internalName);
		try {
			defineClassMethod().invoke(systemLoader, dotted, bytes, 0, bytes.length, pd);
		} finally {
			mine.remove(internalName);
		}
	}

	/** ClassLoader.defineClass, made accessible by opening java.lang to the agent's module. */
	private Method defineClassMethod() throws ReflectiveOperationException {
		Method method = defineClass;
		if (method == null) {
			Module javaBase = Object.class.getModule();
			Module agentModule = MixinClassFileTransformer.class.getModule();
			if (!javaBase.isOpen("java.lang", agentModule)) {
				inst.redefineModule(javaBase, Set.of(), Map.of(), Map.of("java.lang", Set.of(agentModule)), Set.of(), Map.of());
			}
			method = ClassLoader.class.getDeclaredMethod("defineClass",
					String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
			method.setAccessible(true);
			defineClass = method;
		}
		return method;
	}

	/** Internal names of all CONSTANT_Class entries of a class file. */
	private static Set<String> classReferences(byte[] bytes) {
		Set<String> names = new HashSet<>();
		ClassReader reader = new ClassReader(bytes);
		char[] buffer = new char[reader.getMaxStringLength()];
		for (int i = 1; i < reader.getItemCount(); i++) {
			int offset = reader.getItem(i);
			// Offset 0 marks the unused slot after a long or double; tag 7 is CONSTANT_Class.
			if (offset > 0 && reader.readByte(offset - 1) == 7) {
				String name = reader.readUTF8(offset, buffer);
				if (name != null && !name.startsWith("[")) names.add(name);
			}
		}
		return names;
	}
}
