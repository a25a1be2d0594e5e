// Stand-in for the client's level: in the stand-in's single player it sees the server level's blocks; not part of the mod.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public ClientLevel(Level serverLevel) {
		super(serverLevel);
	}
}
