// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.multiplayer;

/** A multiplayer server the client is connected to. */
public class ServerData {
    public final String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
