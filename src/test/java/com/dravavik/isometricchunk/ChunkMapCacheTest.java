/*
 * Tests ChunkMapCache's public queries against small worlds built by RunClient. Each test joins a
 * new overworld through Hosted.fresh, then changes blocks, the config or the player's position. It
 * then runs RunClient.tick, whose player tick event makes the cache scan the chunk the player
 * stands in. Finally it asks the cache about columns and blocks of that chunk. Each test gets a
 * level name of its own, so the cache state is never carried over from one test to the next.
 */
package com.dravavik.isometricchunk;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;

import com.dravavik.isometricchunk.example.RunClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkMapCacheTest {
    /**
     * The player joins at x and z 8.5, inside blocks 0..15 of this chunk, so it is the only chunk
     * scanned unless a test moves the player.
     */
    private static final ChunkPos HOME = new ChunkPos(0, 0);

    @TempDir
    static Path gameDir;
    LocalPlayer player;
    Level level;
    /**
     * This is ground(8, 8) + 1 truncated to a block Y, which is 69, since ground(8, 8) = 64 +
     * round(3.64 - 0.09) = 68. Blocks are placed relative to it because the scan window follows
     * the player's height.
     */
    int feet;

    @BeforeEach
    void join() {
        player = Hosted.fresh(gameDir);
        level = player.level();
        feet = (int) player.getY();
    }

    /**
     * This takes one 8-bit channel of an ARGB int: shift 16 for red, 8 for green and 0 for blue,
     * so 0xFF7FB238 with shift 16 gives 0x7F.
     */
    private static int channel(int argb, int shift) {
        return (argb >> shift) & 0xFF;
    }

    @Test
    void publicQueriesAnswerFromTheScannedChunk() {
        // One tick posts the local player's PlayerTickEvent.Post, which triggers the scan of chunk
        // (0,0).
        RunClient.tick();
        assertEquals(Level.OVERWORLD, ChunkMapCache.getCurrentDimension());
        assertEquals(Set.of(Level.OVERWORLD), ChunkMapCache.getAllCachedDimensions());
        assertEquals(Set.of(HOME), ChunkMapCache.getCachedChunkPositions());
        assertEquals(Set.of(HOME), ChunkMapCache.getExploredChunkPositions());

        int top = RunClient.ground(3, 5);
        // The arguments are chunk, local x, local z and the view's Y. The asserts below pin the
        // result to {top Y, top colour, east face colour, south face colour}.
        int[] surface = ChunkMapCache.getSurfaceDataAt(HOME, 3, 5, top + 10);
        assertEquals(top, surface[0]);
        assertEquals(surface[1], ChunkMapCache.getSurfaceColorAt(HOME, 3, 5, top + 10));
        // Unlike getSurfaceDataAt, this takes the block's Y between x and z.
        assertArrayEquals(new int[] { surface[1], surface[2], surface[3] }, ChunkMapCache.getBlockColorsAt(HOME, 3, top, 5));
        // Grass (0x7FB238) with the same jitter of at most 12 on each channel; east faces at 65 %, south at 45 %.
        int jitter = channel(surface[1], 16) - 0x7F;
        assertTrue(Math.abs(jitter) <= 12);
        // For example, a jitter of -5 gives 0xFF7AAD33: the same offset is added to all three
        // channels.
        assertEquals(0xFF000000 | (0x7F + jitter) << 16 | (0xB2 + jitter) << 8 | (0x38 + jitter), surface[1]);
        for (int shift : new int[] { 0, 8, 16 }) {
            // Integer division truncates: a red of 0x7A (122) gives 7930 / 100 = 79 for the east
            // face and 5490 / 100 = 54 for the south face.
            assertEquals(channel(surface[1], shift) * 65 / 100, channel(surface[2], shift));
            assertEquals(channel(surface[1], shift) * 45 / 100, channel(surface[3], shift));
        }
        assertTrue(ChunkMapCache.isOpaqueAt(HOME, 3, top, 5));
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 3, top + 1, 5));
        // Looked at from below its top, the column's surface is the stone underneath.
        assertEquals(top - 1, ChunkMapCache.getSurfaceDataAt(HOME, 3, 5, top - 1)[0]);

        // Chunk (1,0) lies east of the player's chunk and is never scanned.
        ChunkPos unscanned = new ChunkPos(1, 0);
        assertNull(ChunkMapCache.getSurfaceDataAt(unscanned, 3, 5, top));
        // For an unscanned column the colour query returns 0, while the array queries return null.
        assertEquals(0, ChunkMapCache.getSurfaceColorAt(unscanned, 3, 5, top));
        assertNull(ChunkMapCache.getBlockColorsAt(unscanned, 3, top, 5));
        assertFalse(ChunkMapCache.isOpaqueAt(unscanned, 3, top, 5));
    }

    @Test
    void scanSkipsAirAndBlocksWithoutCollisionKeepsFluidsAndTranslucentBlocksAreNeverOpaque() {
        // These columns have their tops at 68 or 69, so this Y (74) is in the air above all four.
        int y = feet + 5;
        level.setBlock(new BlockPos(1, y, 1), RunClient.FLOWER);
        level.setBlock(new BlockPos(2, y, 1), RunClient.WATER);
        level.setBlock(new BlockPos(3, y, 1), RunClient.GLASS);
        level.setBlock(new BlockPos(4, y, 1), new BlockState(0x007C00, true, false, false, false)); // leaves
        RunClient.tick();

        // The flower has no collision, so the scan skips it and the column's surface stays the
        // ground.
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 1, y, 1));
        assertEquals(RunClient.ground(1, 1), ChunkMapCache.getSurfaceDataAt(HOME, 1, 1, y)[0]);
        // Water has no collision but is kept by the scan as a fluid, and it counts as opaque.
        assertTrue(ChunkMapCache.isOpaqueAt(HOME, 2, y, 1));
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 3, y, 1));
        // Being translucent, glass gets no colours and is not the column's surface.
        assertNull(ChunkMapCache.getBlockColorsAt(HOME, 3, y, 1));
        assertEquals(RunClient.ground(3, 1), ChunkMapCache.getSurfaceDataAt(HOME, 3, 1, y)[0]);
        assertTrue(ChunkMapCache.isOpaqueAt(HOME, 4, y, 1), "not occluding, but keeps the sky light out");
        // ground(4, 1) is 69, so the Y below the leaves, 73, is air.
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 4, y - 1, 1), "air");
    }

    @Test
    void blockChangesShowAfterCacheTtlSecondsWithTheSameColours() {
        // The TTL is in seconds; at 20 ticks a second, 1 second means a rebuild 20 ticks after the
        // scan.
        IsometricChunkConfig.CACHE_TTL.set(1);
        RunClient.tick();
        int[] before = new int[256];
        // Column i is local x = i % 16 and z = i / 16. The view height feet + 20 lies above every
        // top in the chunk.
        for (int i = 0; i < 256; i++) before[i] = ChunkMapCache.getSurfaceColorAt(HOME, i % 16, i / 16, feet + 20);

        // The stone is placed in column x 1, z 1, which is index 1 + 16 = 17.
        level.setBlock(new BlockPos(1, feet + 5, 1), RunClient.STONE);
        // The scan happened on the first tick, so these 19 ticks end one tick short of the TTL and
        // the cache still holds the old column.
        for (int i = 0; i < 19; i++) RunClient.tick();
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 1, feet + 5, 1));
        RunClient.tick(); // 20 ticks = 1 second after the scan
        assertTrue(ChunkMapCache.isOpaqueAt(HOME, 1, feet + 5, 1));
        // Every other column has the same colour after the rebuild, so a block's jitter does not
        // change from one scan to the next.
        for (int i = 0; i < 256; i++)
            if (i != 1 + 16) // the column of the new block
                assertEquals(before[i], ChunkMapCache.getSurfaceColorAt(HOME, i % 16, i / 16, feet + 20), "column " + i);
    }

    @Test
    void theScanWindowFollowsThePlayersHeight() {
        // This block is 25 above the feet, beyond the 20 the scan covers.
        BlockPos high = new BlockPos(1, feet + 25, 1);
        level.setBlock(high, RunClient.STONE);
        RunClient.tick();
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 1, high.y(), 1), "20 above the feet at most");

        // The block is now only 15 above the feet, yet it is not scanned: within the 30 s TTL, a
        // rise this small does not make the cache rescan.
        player.setPos(8.5, feet + 10, 8.5);
        RunClient.tick();
        assertFalse(ChunkMapCache.isOpaqueAt(HOME, 1, high.y(), 1), "the scan still covers the view");

        // A climb of 30 leaves the old window behind, so the next tick rescans and the block now
        // falls in the window.
        player.setPos(8.5, feet + 30, 8.5);
        RunClient.tick();
        assertTrue(ChunkMapCache.isOpaqueAt(HOME, 1, high.y(), 1));
    }

    @Test
    void otherPlayersAreIgnoredAndEachDimensionKeepsItsOwnChunks() {
        RunClient.tick();
        // This player is not the client's, and its tick at (40, 40), which is chunk (2,2), must
        // leave the cached set as it was.
        Player other = new Player(level);
        other.setPos(40, feet, 40);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(other));
        assertEquals(Set.of(HOME), ChunkMapCache.getCachedChunkPositions());

        Level nether = new Level(Level.NETHER, 0);
        nether.setBlock(new BlockPos(-20, 64, 3), RunClient.STONE);
        // Only the client's level and player are swapped, with no LevelEvent.Load; the next tick
        // alone moves the cache to the Nether.
        RunClient.MC.level = nether;
        RunClient.MC.player = new LocalPlayer(nether);
        // Block x -20 is in chunk -2 (floor of -20 / 16), at local x -20 + 32 = 12.
        RunClient.MC.player.setPos(-19.5, 65, 3.5);
        RunClient.tick();
        assertEquals(Level.NETHER, ChunkMapCache.getCurrentDimension());
        assertEquals(Set.of(new ChunkPos(-2, 0)), ChunkMapCache.getCachedChunkPositions());
        assertTrue(ChunkMapCache.isOpaqueAt(new ChunkPos(-2, 0), 12, 64, 3));
        // The overworld's chunks stay cached while the Nether is current.
        assertEquals(Set.of(Level.OVERWORLD, Level.NETHER), ChunkMapCache.getAllCachedDimensions());

        RunClient.MC.level = level;
        RunClient.MC.player = player;
        // Coming back, the overworld's own set is current again, and it still holds chunk (0,0).
        RunClient.tick();
        assertEquals(Set.of(HOME), ChunkMapCache.getCachedChunkPositions());
    }
}
