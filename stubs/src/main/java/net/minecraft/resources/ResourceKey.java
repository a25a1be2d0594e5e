// Stand-in for the game's ResourceKey (a registry name plus a value name); not part of the mod.
package net.minecraft.resources;

public final class ResourceKey<T> {
	private final Identifier registry;
	private final Identifier location;

	private ResourceKey(Identifier registry, Identifier location) {
		this.registry = registry;
		this.location = location;
	}

	public static <T> ResourceKey<T> create(Identifier registry, Identifier location) {
		return new ResourceKey<>(registry, location);
	}

	public Identifier location() {
		return location;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + location + "]";
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
	}

	@Override
	public int hashCode() {
		return registry.hashCode() * 31 + location.hashCode();
	}
}
