// Stand-in: part of the stand-in loader's Java agent (not the mod). The Mixin host service.
package standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Mixin's host service for the stand-in: everything lives in the system (application) class
 * loader. Registered in META-INF/services/org.spongepowered.asm.service.IMixinService; Mixin's own
 * LaunchWrapper and ModLauncher services are invalid here, so MixinService picks this one.
 *
 * <p>It is also the class provider, the bytecode provider (class files are read as resources of
 * the system class loader, so mixin and target classes are never loaded to be inspected) and the
 * class tracker (fed by the agent's ClassFileTransformer). There are no other transformers and no
 * audit trail.
 */
public final class StandInMixinService extends MixinServiceAbstract
		implements IClassProvider, IClassBytecodeProvider, IClassTracker {

	private static volatile StandInMixinService instance;

	private final ClassLoader loader = ClassLoader.getSystemClassLoader();
	/** Dotted names of classes the system class loader has defined since the agent started. */
	private final Set<String> loadedClasses = ConcurrentHashMap.newKeySet();
	/** Dotted names Mixin declared invalid (a mixin for them failed). */
	private final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();

	private volatile IMixinTransformerFactory transformerFactory;
	private volatile IConsumer<Phase> phaseConsumer;

	public StandInMixinService() {
		instance = this;
	}

	/** The instance Mixin created, or null when Mixin has not created one (yet). */
	static StandInMixinService instance() {
		return instance;
	}

	// ---- IMixinService ------------------------------------------------------------------------

	@Override
	public String getName() {
		return "StandIn/Agent";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public CompatibilityLevel getMinCompatibilityLevel() {
		return CompatibilityLevel.JAVA_17;
	}

	@Override
	public void offer(IMixinInternal internal) {
		super.offer(internal);
		if (internal instanceof IMixinTransformerFactory factory) {
			transformerFactory = factory;
		}
	}

	/**
	 * MixinEnvironment.init hands the phase switch to services extending MixinServiceAbstract
	 * here; the agent uses it to move from PREINIT to DEFAULT once the configs are registered.
	 * Deprecated in Mixin, but it is how Mixin 0.8.7 hands a service the phase switch.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
		super.wire(phase, phaseConsumer);
		this.phaseConsumer = phaseConsumer;
	}

	IMixinTransformerFactory transformerFactory() {
		return transformerFactory;
	}

	void gotoPhase(Phase phase) {
		IConsumer<Phase> consumer = phaseConsumer;
		if (consumer == null) throw new IllegalStateException("Mixin did not wire a phase consumer to the stand-in service");
		consumer.accept(phase);
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	/** No other class transformers exist, so there is nothing to delegate to. */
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
		return List.of(StandInPlatformAgent.class.getName());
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
	protected ILogger createLogger(String name) {
		return new StandInLogger(name);
	}

	// ---- IClassProvider -----------------------------------------------------------------------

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
		return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
	}

	// ---- IClassBytecodeProvider ---------------------------------------------------------------

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
	}

	/**
	 * Reads the class file as it is on the class path. runTransformers is irrelevant: Mixin is the
	 * only transformer.
	 */
	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
			throws ClassNotFoundException, IOException {
		byte[] bytes = readClassBytes(name);
		if (bytes == null) throw new ClassNotFoundException(name);
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}

	/** The class file of a class (dotted or internal name) from the system class loader, or null. */
	byte[] readClassBytes(String name) throws IOException {
		String resource = name.replace('.', '/') + ".class";
		try (InputStream in = loader.getResourceAsStream(resource)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	// ---- IClassTracker ------------------------------------------------------------------------

	@Override
	public void registerInvalidClass(String className) {
		invalidClasses.add(className.replace('/', '.'));
	}

	@Override
	public boolean isClassLoaded(String className) {
		return loadedClasses.contains(className.replace('/', '.'));
	}

	@Override
	public String getClassRestrictions(String className) {
		return "";
	}

	void markLoaded(String dottedName) {
		loadedClasses.add(dottedName);
	}

	Set<String> invalidClasses() {
		return invalidClasses;
	}
}
