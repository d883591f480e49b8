/*
 * Client-only mod entry point that connects game events to the chunk map cache, the minimap
 * texture and the HUD renderer. On each local player tick, the current chunk and floored Y go to
 * ChunkMapCache, and MinimapTexture is marked dirty when the cache reports a change. On each GUI
 * render, the HUD map is drawn if it is enabled. The map key opens MapScreen. Maps are stored per
 * world and dimension. Level load clears the cache and texture and reloads saved maps when the
 * world id changes, and level unload writes every cached dimension as a gzipped file under the
 * game directory.
 */
package com.dravavik.isometricchunk;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

@Mod(value = "isometricchunk", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "isometricchunk", value = Dist.CLIENT)
public class IsometricChunkClient {

    // Register a custom category so the key appears as its own group in Controls
    public static final KeyMapping.Category MAP_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("isometricchunk", "isometricchunk"));

    // Key to open the full-screen map (M key by default)
    public static final KeyMapping MAP_KEY = new KeyMapping(
            "key.isometricchunk.open_map",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            MAP_CATEGORY);

    public IsometricChunkClient(ModContainer container) {
        // Register our config GUI as the "Configure" button in the mod list
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Registering MAP_KEY here makes it listed in Controls under MAP_CATEGORY, where the player
     * can rebind it.
     */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(MAP_KEY);
    }

    // ── Player tick tracking ──────────────────────────────────────────────────

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Any player that is not the client's own LocalPlayer returns early, so only the local
        // position drives map scans.
        if (!(player instanceof LocalPlayer)) return;

        Level level = player.level();
        currentDimension = level.dimension();

        ChunkPos chunkPos = ChunkPos.containing(player.blockPosition());

        // Y is floored to a block level. ChunkMapCache decides whether this position or height
        // needs a rescan.
        ChunkMapCache.updateIfNeeded(level, chunkPos, (int) Math.floor(player.getY()));

        // The texture is only flagged when the cache reports new data. The HUD renderer then
        // rebuilds it once on its next frame instead of on every frame.
        if (ChunkMapCache.consumeUpdateFlag()) {
            MinimapTexture.markDirty();
        }
    }

    // ── HUD rendering ─────────────────────────────────────────────────────────

    @SubscribeEvent
    static void onRenderGui(RenderGuiEvent.Post event) {
        if (!IsometricChunkConfig.ENABLED.get()) return;

        Minecraft mc = Minecraft.getInstance();
        // This skips rendering while no world or player exists, for example on the title screen.
        if (mc.level == null || mc.player == null) return;
        if (mc.gui.hud.isHidden()) return;

        IsometricHudRenderer.render(event);
    }

    // ── Key input — open full map screen ──────────────────────────────────────

    @SubscribeEvent
    static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // Only open the map when no screen is currently open
        if (mc.player == null || mc.gui.screen() != null) return;

        // consumeClick is only reached when no screen is open, so presses made while another
        // screen is showing are not handled here.
        if (MAP_KEY.consumeClick()) {
            mc.gui.setScreen(new MapScreen());
        }
    }

    // ── Map persistence per world / server + dimension ────────────────────────

    private static String cachedWorldId = null;
    /**
     * Set by onPlayerTick on each local player tick, and null until the first tick.
     */
    private static ResourceKey<Level> currentDimension = null;

    /**
     * Only these three dimensions are loaded when a world is entered. Any other dimension is never
     * loaded here, and resolveMapFile maps it to unknown.dat.
     */
    private static final ResourceKey<Level>[] KNOWN_DIMENSIONS = new ResourceKey[] {
        Level.OVERWORLD, Level.NETHER, Level.END
    };

    @SubscribeEvent
    static void onLevelLoad(LevelEvent.Load event) {
        String newWorldId = resolveWorldId();
        // If we're already tracking this world session, skip the redundant cycle.
        if (cachedWorldId != null && cachedWorldId.equals(newWorldId)) return;

        // The cache is cleared before loading so that chunks from the previous world are not mixed
        // into this world's data. The texture is released with it so the old map is not shown.
        ChunkMapCache.invalidate();
        MinimapTexture.release();

        cachedWorldId = newWorldId;

        // Load all known dimensions up front
        for (ResourceKey<Level> dim : KNOWN_DIMENSIONS) {
            loadMap(cachedWorldId, dim);
        }
    }

    @SubscribeEvent
    static void onLevelUnload(LevelEvent.Unload event) {
        // If no world was ever loaded, there is no directory name to save under.
        if (cachedWorldId == null) return;

        // Save all cached dimensions, not just the current one
        for (ResourceKey<Level> dim :
                new ArrayList<>(ChunkMapCache.getAllCachedDimensions())) {
            saveMap(cachedWorldId, dim);
        }
    }

    /**
     * Parent directories are created first because Files.newOutputStream does not create them. Any
     * exception, including one from saveTo, is only logged, so one failed dimension does not stop
     * the others from saving.
     */
    private static void saveMap(String worldId, ResourceKey<Level> dim) {
        Path file = resolveMapFile(worldId, dim);
        try {
            Files.createDirectories(file.getParent());
            // Closing the stream through try-with-resources finishes the GZIP stream and writes
            // its trailer. Without this, the file could not be read back by loadMap.
            try (DataOutputStream out = new DataOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(file)))) {
                ChunkMapCache.saveTo(out, dim);
            }
        } catch (Exception e) {
            IsometricChunk.LOGGER.warn("Failed to save isometricchunk map: {}", e.getMessage());
        }
    }

    private static void loadMap(String worldId, ResourceKey<Level> dim) {
        Path file = resolveMapFile(worldId, dim);
        // If no file exists, nothing was saved for this world and dimension, so loadFrom is
        // skipped.
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(
                new GZIPInputStream(Files.newInputStream(file)))) {
            ChunkMapCache.loadFrom(in, dim);
        } catch (Exception e) {
            IsometricChunk.LOGGER.warn("Failed to load isometricchunk map: {}", e.getMessage());
        }
    }

    /**
     * The id is the level name in singleplayer, the server address in multiplayer, and "default"
     * otherwise.
     */
    private static String resolveWorldId() {
        Minecraft mc = Minecraft.getInstance();
        String raw;
        if (mc.getSingleplayerServer() != null) {
            raw = mc.getSingleplayerServer().getWorldData().getLevelName();
        } else if (mc.getCurrentServer() != null) {
            raw = mc.getCurrentServer().ip;
        } else {
            raw = "default";
        }
        // Sanitise for use as a directory name
        return raw.replaceAll("[^a-zA-Z0-9_\\-.]", "_");
    }

    /**
     * Builds gamedir/isometricchunk_maps/<worldId>/<dimName>.dat. For example, the nether maps to
     * the_nether.dat.
     */
    private static Path resolveMapFile(String worldId, ResourceKey<Level> dimension) {
        String dimName;
        if (dimension.equals(Level.OVERWORLD)) {
            dimName = "overworld";
        } else if (dimension.equals(Level.NETHER)) {
            dimName = "the_nether";
        } else if (dimension.equals(Level.END)) {
            dimName = "the_end";
        } else {
            dimName = "unknown";
        }
        return FMLPaths.GAMEDIR.get()
                .resolve("isometricchunk_maps")
                .resolve(worldId)
                .resolve(dimName + ".dat");
    }
}
