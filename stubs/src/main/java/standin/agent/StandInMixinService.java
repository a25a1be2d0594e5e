// Stand-in for Fabric Loader's Mixin host service (not the mod): classes live in the application class loader,
// their bytes are read as its resources (so no class is loaded to be inspected), the side is the client.
package standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Answers Mixin's host-service queries from the application class loader: `getClassNode` reads a
 * class's bytes as a resource into an ASM `ClassNode` without loading it, and `isClassLoaded`
 * reports only names that the agent's transformer has passed to `markLoaded`. Mixin hands over its
 * transformer factory through `offer` and its phase switch through `wire`, so `createTransformer`
 * and `gotoPhase` fail with a null field if called before those. `ClientSide` reports the side as
 * client, and `Properties` keeps Mixin's global properties in static maps shared by every
 * instance.
 */
public final class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
	private final ClassLoader loader = ClassLoader.getSystemClassLoader();
	private final Set<String> loaded = ConcurrentHashMap.newKeySet();
	private IMixinTransformerFactory transformerFactory;
	private IConsumer<Phase> phaseSwitch;

	@Override
	public String getName() {
		return "StandIn";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public CompatibilityLevel getMinCompatibilityLevel() {
		return CompatibilityLevel.JAVA_17;
	}

	/** Mixin hands its transformer factory to the service here. */
	@Override
	public void offer(IMixinInternal internal) {
		super.offer(internal);
		if (internal instanceof IMixinTransformerFactory factory) transformerFactory = factory;
	}

	IMixinTransformer createTransformer() {
		return transformerFactory.createTransformer();
	}

	/** Mixin 0.8.7 hands the service its phase switch here. */
	@Override
	@SuppressWarnings("deprecation")
	public void wire(Phase phase, IConsumer<Phase> phaseSwitch) {
		super.wire(phase, phaseSwitch);
		this.phaseSwitch = phaseSwitch;
	}

	void gotoPhase(Phase phase) {
		phaseSwitch.accept(phase);
	}

	void markLoaded(String name) {
		loaded.add(name);
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return this;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of(ClientSide.class.getName());
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return loader.getResourceAsStream(name);
	}

	@Override
	@Deprecated
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}

	@Override
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, loader);
	}

	@Override
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, loader);
	}

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(node, readerFlags);
			return node;
		}
	}

	@Override
	public void registerInvalidClass(String className) {
	}

	@Override
	public boolean isClassLoaded(String className) {
		return loaded.contains(className.replace('/', '.'));
	}

	@Override
	public String getClassRestrictions(String className) {
		return "";
	}

	/** Tells Mixin the side: the stand-in runs the client with its single-player server. */
	public static final class ClientSide extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
		@Override
		public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) {
			return AcceptResult.REJECTED;
		}

		@Override
		public void init() {
		}

		@Override
		public String getSideName() {
			return "CLIENT";
		}

		@Override
		public Collection<IContainerHandle> getMixinContainers() {
			return List.of();
		}
	}

	/** Mixin's global properties, kept in a map. */
	public static final class Properties implements IGlobalPropertyService {
		private static final Map<String, IPropertyKey> KEYS = new ConcurrentHashMap<>();
		private static final Map<IPropertyKey, Object> VALUES = new ConcurrentHashMap<>();

		@Override
		public IPropertyKey resolveKey(String name) {
			return KEYS.computeIfAbsent(name, key -> new IPropertyKey() {
				@Override
				public String toString() {
					return key;
				}
			});
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) {
			return (T) VALUES.get(key);
		}

		@Override
		public void setProperty(IPropertyKey key, Object value) {
			if (value == null) VALUES.remove(key);
			else VALUES.put(key, value);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			return (T) VALUES.getOrDefault(key, defaultValue);
		}

		@Override
		public String getPropertyString(IPropertyKey key, String defaultValue) {
			return String.valueOf(VALUES.getOrDefault(key, defaultValue));
		}
	}
}
