package com.dravavik.isometricchunk.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.dravavik.isometricchunk.IsometricChunk;
import com.dravavik.isometricchunk.IsometricChunkClient;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the host's part, NeoForge's loader and the Minecraft client over the stand-ins in stubs/:
 * constructs the mod, builds a small world, posts the game's events and sends input. Everything
 * drawn or saved is the mod's own work.
 * Usage: RunClient [game folder, default ./run] [singleplayer level name, default "Example World"]
 */
public final class RunClient {
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    public static final ModContainer CONTAINER = new ModContainer();
    public static final Minecraft MC = Minecraft.getInstance();

    public static final BlockState STONE = new BlockState(0x707070, true, false, true, false);
    public static final BlockState GRASS = new BlockState(0x7FB238, true, false, true, false);
    public static final BlockState WATER = new BlockState(0x4040FF, false, true, false, false);
    public static final BlockState GLASS = new BlockState(0xC0D8E0, true, false, false, true);
    public static final BlockState FLOWER = new BlockState(0xFF0000, false, false, false, true);

    private static boolean loaded;

    private RunClient() {}

    /** What the loader does once: construct both @Mod classes, register the @EventBusSubscriber, post the key registration. */
    public static synchronized void loadMod(Path gameDir) {
        FMLPaths.GAMEDIR.set(gameDir);
        if (loaded) return;
        loaded = true;
        new IsometricChunk(MOD_BUS, CONTAINER);
        new IsometricChunkClient(CONTAINER);
        NeoForge.EVENT_BUS.register(IsometricChunkClient.class);
        MOD_BUS.post(new RegisterKeyMappingsEvent());
    }

    /** Joins a singleplayer world: the level and a player at (x, y, z) become the client's, then LevelEvent.Load. */
    public static LocalPlayer join(Level level, String levelName, double x, double y, double z) {
        MC.singleplayerServer = new IntegratedServer(levelName);
        MC.currentServer = null;
        MC.level = level;
        MC.player = new LocalPlayer(level);
        MC.player.setPos(x, y, z);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return MC.player;
    }

    /** One client tick: the level's clock, then the local player's tick event. */
    public static void tick() {
        MC.level.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(MC.player));
    }

    /** One frame: the HUD (RenderGuiEvent.Post), then the open screen over it. */
    public static GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new NativeImage(MC.gui.width, MC.gui.height, true));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (MC.gui.screen() != null) MC.gui.screen().extractRenderState(graphics, 0, 0, 0f);
        return graphics;
    }

    /** A key press: the open screen gets it, else the key mappings count it; then InputEvent.Key. */
    public static void pressKey(int key) {
        if (MC.gui.screen() != null) MC.gui.screen().keyPressed(new KeyEvent(key));
        else KeyMapping.click(key);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key));
    }

    /** Chunks -2..2 of an overworld: grassy hills over stone, a pond, a glass block and a flower. */
    public static Level overworld() {
        Level level = new Level(Level.OVERWORLD, 40);
        for (int x = -32; x < 48; x++) {
            for (int z = -32; z < 48; z++) {
                int top = ground(x, z);
                for (int y = 40; y < top; y++) level.setBlock(new BlockPos(x, y, z), STONE);
                level.setBlock(new BlockPos(x, top, z), top < 62 ? WATER : GRASS);
            }
        }
        level.setBlock(new BlockPos(3, 70, 3), GLASS);
        level.setBlock(new BlockPos(5, 66, 9), FLOWER);
        return level;
    }

    /** Y of the top block of the overworld's column at (x, z). */
    public static int ground(int x, int z) {
        return 64 + (int) Math.round(4 * Math.sin(x / 7.0) + 3 * Math.cos(z / 5.0));
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        String levelName = args.length > 1 ? args[1] : "Example World";
        Files.createDirectories(gameDir);

        loadMod(gameDir);
        System.out.println("Loaded the mod; client config: " + CONTAINER.getConfig(ModConfig.Type.CLIENT).getValues().keySet());
        for (KeyMapping key : KeyMapping.registered())
            System.out.println("Controls: " + key.getName() + " (key " + key.getKey() + ") in " + key.getCategory().id());

        Level level = overworld();
        LocalPlayer player = join(level, levelName, 8.5, ground(8, 8) + 1, 8.5);
        System.out.println("Joined \"" + levelName + "\" at " + player.blockPosition());

        GuiGraphicsExtractor hud = null;
        for (int i = 0; i < 30; i++) {
            if (i == 10) player.setYRot(90);
            tick();
            hud = frame();
        }
        Path hudFile = gameDir.resolve("hud.png");
        hud.frame().writeToFile(hudFile);
        System.out.println("30 ticks and HUD frames, the player turning from south to " + player.getDirection() + ": " + hudFile);

        pressKey(GLFW.GLFW_KEY_M);
        System.out.println("M opened " + MC.gui.screen().getClass().getSimpleName());
        Path mapFile = gameDir.resolve("map.png");
        frame().frame().writeToFile(mapFile);
        System.out.println("Full map: " + mapFile);
        pressKey(GLFW.GLFW_KEY_ESCAPE);
        System.out.println("Esc closed it: open screen " + MC.gui.screen());

        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        try (Stream<Path> files = Files.walk(gameDir.resolve("isometricchunk_maps"))) {
            List<Path> saved = files.filter(Files::isRegularFile).toList();
            for (Path file : saved) System.out.println("Saved map: " + file);
        }
    }
}
