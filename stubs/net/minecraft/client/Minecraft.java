// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;

/** The game client: what is loaded, who plays, where, and its GUI. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    /** Set while a singleplayer world runs, or the server joined in multiplayer. */
    public IntegratedServer singleplayerServer;
    public ServerData currentServer;
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
