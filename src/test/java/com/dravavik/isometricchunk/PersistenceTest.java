/*
 * Tests how cached maps are saved and loaded. LevelEvent.Unload writes one gzip file per cached
 * dimension under isometricchunk_maps/<world id>/<dimension>.dat in the game folder, and joining a
 * world with the same id reads them back. enter mimics a change of dimension within one world, and
 * fullMap captures the map screen's texture for comparison. The tests cover the round trip, how
 * world ids and dimensions become file names, and how broken files are reported on System.err and
 * skipped.
 */
package com.dravavik.isometricchunk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.dravavik.isometricchunk.example.RunClient;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class PersistenceTest {
    @TempDir
    static Path gameDir;

    /**
     * For example, world "Home" and dimension "overworld" give
     * isometricchunk_maps/Home/overworld.dat.
     */
    private static Path map(String worldId, String dimension) {
        return gameDir.resolve("isometricchunk_maps").resolve(worldId).resolve(dimension + ".dat");
    }

    /** The client moves into another level of the same world, as through a portal. */
    private static Level enter(net.minecraft.resources.ResourceKey<Level> dimension) {
        // The new level has a single stone block at (3, 64, 3) in chunk (0,0), where the player is
        // placed.
        Level level = new Level(dimension, 0);
        level.setBlock(new BlockPos(3, 64, 3), RunClient.STONE);
        RunClient.MC.level = level;
        RunClient.MC.player = new LocalPlayer(level);
        RunClient.MC.player.setPos(3.5, 65, 3.5);
        // The Load event comes before the tick, as on a real change of level, so the tick scans
        // the new dimension.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        RunClient.tick();
        return level;
    }

    private static int[] fullMap() {
        // Opening the screen builds its texture; Esc closes it again, so the next call starts with
        // no screen open.
        RunClient.pressKey(GLFW.GLFW_KEY_M);
        NativeImage texture = RunClient.MC.getTextureManager().getTexture(
                Identifier.fromNamespaceAndPath("isometricchunk", "mapscreen")).uploaded();
        int[] pixels = Hosted.pixels(texture);
        RunClient.pressKey(GLFW.GLFW_KEY_ESCAPE);
        return pixels;
    }

    @Test
    void unloadSavesEveryDimensionAndJoiningTheWorldAgainLoadsTheSameMap() throws IOException {
        Hosted.fresh(gameDir, "Home");
        RunClient.tick();
        int[] drawn = fullMap();
        Level nether = enter(Level.NETHER);
        // Entering another level of the same world keeps the overworld's map in memory.
        assertEquals(Set.of(Level.OVERWORLD, Level.NETHER), ChunkMapCache.getAllCachedDimensions(), "same world: maps kept");
        // A single Unload, of the Nether, saves both dimensions.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(nether));
        for (String dimension : new String[] { "overworld", "the_nether" })
            try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(map("Home", dimension)))) {
                // DataInputStream reads the first 4 bytes of the decompressed file as one
                // big-endian int.
                assertEquals(0x494D4150, new java.io.DataInputStream(in).readInt()); // "IMAP"
            }

        // Joining another world drops Home's maps from memory; they are already on disk.
        Hosted.fresh(gameDir, "Elsewhere");
        assertEquals(Set.of(), ChunkMapCache.getAllCachedDimensions(), "another world starts empty");

        Hosted.fresh(gameDir, "Home");
        // Hosted.fresh only renders frames, so both dimensions here come from the files.
        assertEquals(Set.of(Level.OVERWORLD, Level.NETHER), ChunkMapCache.getAllCachedDimensions());
        assertArrayEquals(drawn, fullMap(), "the loaded map draws as the scanned one did");
    }

    @Test
    void filesAreNamedByWorldIdAndDimension() {
        // In the world id, the space, the colon and the "!" each become "_", which gives
        // "My_World__2_".
        Hosted.fresh(gameDir, "My World: 2!");
        RunClient.tick();
        enter(Level.END);
        // A dimension other than the overworld, the Nether and the End is saved under the name
        // "unknown".
        enter(Level.dimensionKey("mining"));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(RunClient.MC.level));
        for (String dimension : new String[] { "overworld", "the_end", "unknown" })
            assertTrue(Files.isRegularFile(map("My_World__2_", dimension)), dimension);

        // With no singleplayer server, the world id comes from the server's address, with ":"
        // turned into "_".
        RunClient.MC.singleplayerServer = null;
        RunClient.MC.currentServer = new ServerData("mc.example.net:25565");
        enter(Level.OVERWORLD);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(RunClient.MC.level));
        assertTrue(Files.isRegularFile(map("mc.example.net_25565", "overworld")));

        // With neither a singleplayer server nor a server address, the world id is "default".
        RunClient.MC.currentServer = null;
        enter(Level.OVERWORLD);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(RunClient.MC.level));
        assertTrue(Files.isRegularFile(map("default", "overworld")));
    }

    @Test
    void corruptOrForeignFilesAreLoggedAndSkipped() throws IOException {
        // The three files fail in different ways: not gzip, a wrong first int, and the right first
        // int followed by version 2.
        Files.createDirectories(map("Broken", "overworld").getParent());
        Files.writeString(map("Broken", "overworld"), "not gzip");
        writeGzipInts(map("Broken", "the_nether"), 0x12345678, 1);
        writeGzipInts(map("Broken", "the_end"), 0x494D4150, 2);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The warnings go to System.err, which is captured here and restored in the finally block
        // even if the join throws.
        System.setErr(new PrintStream(log, true));
        try {
            Hosted.fresh(gameDir, "Broken");
        } finally {
            System.setErr(err);
        }
        String warnings = log.toString();
        assertTrue(warnings.contains("Failed to load isometricchunk map: Not in GZIP format"), warnings);
        assertTrue(warnings.contains("Failed to load isometricchunk map: Not an isometricchunk map file"), warnings);
        assertTrue(warnings.contains("Failed to load isometricchunk map: Unsupported map version: 2"), warnings);
        // All three files are skipped, and nothing is loaded.
        assertEquals(Set.of(), ChunkMapCache.getAllCachedDimensions());
        RunClient.tick();
        // The failed loads leave the cache working: the next tick scans the overworld.
        assertEquals(Set.of(Level.OVERWORLD), ChunkMapCache.getAllCachedDimensions());
    }

    private static void writeGzipInts(Path file, int... values) throws IOException {
        // DataOutputStream writes each int as 4 big-endian bytes, which GZIPOutputStream then
        // compresses.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            for (int v : values) out.writeInt(v);
        }
    }
}
