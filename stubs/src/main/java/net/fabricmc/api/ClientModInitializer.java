// Stand-in for Fabric Loader's "client" entrypoint type; not part of the mod.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
