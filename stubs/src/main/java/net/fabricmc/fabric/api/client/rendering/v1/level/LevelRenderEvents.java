// Stand-in for Fabric API's world render events (only COLLECT_SUBMITS, fired once a frame); not part of the mod.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
	public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>(listeners -> context -> listeners.forEach(l -> l.collectSubmits(context)));

	private LevelRenderEvents() {
	}

	@FunctionalInterface
	public interface CollectSubmits {
		void collectSubmits(LevelRenderContext context);
	}
}
