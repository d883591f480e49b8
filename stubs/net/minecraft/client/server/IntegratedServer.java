// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

/** The server a singleplayer game runs inside the client. */
public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(String levelName) {
        this.worldData = new WorldData(levelName);
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
