// Stand-in: part of the stand-in loader's Java agent (not the mod). Tells Mixin the side.
package standin.agent;

import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/**
 * Named by StandInMixinService.getPlatformAgents(). As a service agent it reports the side
 * (CLIENT: the stand-in runs client and integrated server in one process), so Mixin applies the
 * "mixins" and "client" lists of every config. It takes no part in container handling: the agent
 * registers the configs itself from fabric.mod.json.
 */
public final class StandInPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {

	public StandInPlatformAgent() {
	}

	@Override
	public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) {
		return AcceptResult.REJECTED;
	}

	@Override
	public void init() {
	}

	@Override
	public String getSideName() {
		return StandInAgent.SIDE;
	}

	@Override
	public Collection<IContainerHandle> getMixinContainers() {
		return List.of();
	}
}
