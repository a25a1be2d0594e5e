// Stand-in for Fabric Loader's "main" entrypoint type; not part of the mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
