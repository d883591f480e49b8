package com.dravavik.isometricchunk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class ChunkMapCache {

    public static final int SIZE = 16;    // default 1x1 mode grid side length
    public static final int ABOVE = 12;   // Y layers above player's feet
    public static final int BELOW = 6;    // Y layers below player's feet
    public static final int YRANGE = ABOVE + BELOW + 1; // 19 total Y layers

    // How many Y layers each chunk slab stores.
    // Layout: scanBaseY = playerY - SCAN_BELOW; index = relY = worldY - scanBaseY  (0..SCAN_YRANGE-1)
    private static final int SCAN_ABOVE = 20;
    private static final int SCAN_BELOW = 51;
    private static final int SCAN_YRANGE = SCAN_ABOVE + SCAN_BELOW + 1; // 72 layers
    // Maximum grid side across both map sizes:
    private static final int MAX_GRID = SIZE * 3;   // 48

    // ── Per-chunk cache ───────────────────────────────────────────────────────
    private static final int CHUNK_CACHE_MAX = 64;

    /**
     * Snapshot of one chunk scanned around a player Y. The three arrays share one layout and are
     * never resized, so every reader indexes them with the same formula.
     */
    private static class ChunkSlab {
        final int scanBaseY;       // = playerY - SCAN_BELOW at scan time; slab[relY] = Y(relY) - scanBaseY
        final long scannedAtTick;
        final int[] top, east, south; // SIZE*SIZE*SCAN_YRANGE, [x + z*SIZE + relY*SIZE*SIZE]

        ChunkSlab(int scanBaseY, long scannedAtTick, int[] top, int[] east, int[] south) {
            this.scanBaseY = scanBaseY;
            this.scannedAtTick = scannedAtTick;
            this.top = top;
            this.east = east;
            this.south = south;
        }

        // True if this slab's scan window covers at least one display layer for displayBaseY.
        // Condition: the scan range [scanBaseY, scanBaseY+SCAN_YRANGE) must overlap [displayBaseY, displayBaseY+YRANGE)
        //   i.e. scanBaseY < displayBaseY+YRANGE  AND  scanBaseY+SCAN_YRANGE > displayBaseY
        boolean overlaps(int displayBaseY) {
            // Example: a player at Y 64 gives scanBaseY 13 and displayBaseY 58, so offset is 45.
            // Since 45 < 72 and 45 + 19 > 0, the slab overlaps. After the player climbs 30 blocks
            // the offset is 75 and it no longer overlaps.
            int offset = displayBaseY - scanBaseY;
            return offset < SCAN_YRANGE && offset + YRANGE > 0;
        }
    }

    /**
     * Per-dimension LRU caches. Once a dimension has been set, chunkCache always points at the
     * entry for lastDimension.
     */
    private static final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>,
            java.util.LinkedHashMap<net.minecraft.world.level.ChunkPos, ChunkSlab>> allCaches
            = new java.util.HashMap<>();

    /** Historical explored chunks — never evicted, only grows. Persisted to disk. */
    private static final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>,
            java.util.HashMap<net.minecraft.world.level.ChunkPos, ChunkSlab>> allExplored
            = new java.util.HashMap<>();

    private static LinkedHashMap<ChunkPos, ChunkSlab> makeNewCache() {
        // Access-ordered (third argument true), so every get() refreshes an entry. The least
        // recently read chunk is dropped once more than CHUNK_CACHE_MAX are held. Dropped slabs
        // stay reachable through allExplored.
        return new LinkedHashMap<ChunkPos, ChunkSlab>(32, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<ChunkPos, ChunkSlab> eldest) {
                return size() > CHUNK_CACHE_MAX;
            }
        };
    }

    private static LinkedHashMap<ChunkPos, ChunkSlab> chunkCache = makeNewCache();

    // ── Display dirty tracking ────────────────────────────────────────────────
    private static ChunkPos lastChunkPos = null;
    private static int lastPlayerY = Integer.MIN_VALUE;
    private static IsometricChunkConfig.MapSize lastMapSize = null;
    private static net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> lastDimension = null;
    /**
     * Zero makes the first updateIfNeeded call dirty whatever the tick.
     */
    private static long nextTtlRebuildTick = 0;
    private static boolean updated = false;

    // ── Persistence ───────────────────────────────────────────────────────────
    private static final int SAVE_MAGIC   = 0x494D4150; // "IMAP"
    private static final int SAVE_VERSION = 1;

    // Per-block color jitter range (±) applied in rawArgb
    private static final int JITTER_RANGE = 12;

    /** Returns the dimension that was active on the last updateIfNeeded call, or null if none. */
    public static net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getCurrentDimension() {
        return lastDimension;
    }

    /** Switches the active chunk cache to the given dimension if it is not already active. */
    public static void ensureDimension(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        // Unlike updateIfNeeded, this leaves the dirty-tracking fields alone, so the next update
        // may not rebuild the display.
        if (!dimension.equals(lastDimension)) {
            chunkCache = allCaches.computeIfAbsent(dimension, k -> makeNewCache());
            lastDimension = dimension;
        }
    }

    /** All dimensions that have explored chunk data. */
    public static java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> getAllCachedDimensions() {
        // This is the live key set of the backing map, not a copy. It includes dimensions loaded
        // from disk but never visited.
        return allExplored.keySet();
    }

    /** All chunk positions ever explored in the current dimension. */
    public static java.util.Set<net.minecraft.world.level.ChunkPos> getExploredChunkPositions() {
        var exp = allExplored.get(lastDimension);
        if (exp == null) return java.util.Collections.emptySet();
        return new java.util.HashSet<>(exp.keySet());
    }

    /** Returns true if the display was rebuilt since the last call, then clears the flag. */
    public static boolean consumeUpdateFlag() {
        boolean v = updated;
        updated = false;
        return v;
    }

    /** Side length of the current display grid in blocks (SIZE or MAX_GRID). */
    public static int gridSize() {
        return gridSize;
    }

    /** Chunk positions currently in the cache for the active dimension. */
    public static java.util.Set<net.minecraft.world.level.ChunkPos> getCachedChunkPositions() {
        return new java.util.HashSet<>(chunkCache.keySet());
    }

    /** Top-face ARGB of the highest opaque block at column (x, z, cp), scanning from displayY downward.
     *  Returns 0 if no opaque block is found. */
    public static int getSurfaceColorAt(net.minecraft.world.level.ChunkPos cp, int x, int z, int displayY) {
        var slab = chunkCache.get(cp);
        if (slab == null) return 0;
        // Clamps to the slab's top layer. A displayY below scanBaseY skips the loop and yields 0.
        // x and z must be chunk-local 0..15.
        int startY = Math.min(displayY, slab.scanBaseY + SCAN_YRANGE - 1);
        for (int y = startY; y >= slab.scanBaseY; y--) {
            int relY = y - slab.scanBaseY;
            int idx = x + z * SIZE + relY * SIZE * SIZE;
            if ((slab.top[idx] >>> 24) == 255) return slab.top[idx];
        }
        return 0;
    }

    /**
     * Writes the opaque cells of one chunk into caller-owned flat arrays laid out as x + z*gridW +
     * relY*gridW*gridH, starting at (offX, offZ). It falls back to the explored map, so chunks
     * dropped from the LRU or loaded from disk still draw. Empty, translucent or out-of-window
     * cells are left untouched, so the caller must clear the arrays first.
     */
    public static void copyChunkToFlat(net.minecraft.world.level.ChunkPos cp,
                                        int baseY, int yRange, int offX, int offZ, int gridW, int gridH,
                                        boolean[] solid, int[] top, int[] east, int[] south) {
        var slab = chunkCache.get(cp);
        if (slab == null) {
            var exp = allExplored.get(lastDimension);
            if (exp != null) slab = exp.get(cp);
        }
        if (slab == null) return;
        final int slabStride = SIZE * SIZE;
        for (int lz = 0; lz < SIZE; lz++) {
            for (int lx = 0; lx < SIZE; lx++) {
                int flatBase = (offX + lx) + (offZ + lz) * gridW;
                for (int relY = 0; relY < yRange; relY++) {
                    int slabRY = baseY + relY - slab.scanBaseY;
                    if (slabRY < 0 || slabRY >= SCAN_YRANGE) continue;
                    int slabIdx = lx + lz * SIZE + slabRY * slabStride;
                    // Translucent blocks are stored with alpha 96, so they fail this test, as they
                    // fail every other alpha-255 test in this class.
                    if ((slab.top[slabIdx] >>> 24) == 255) {
                        int flatIdx = flatBase + relY * gridW * gridH;
                        solid[flatIdx] = true;
                        top[flatIdx]   = slab.top[slabIdx];
                        east[flatIdx]  = slab.east[slabIdx];
                        south[flatIdx] = slab.south[slabIdx];
                    }
                }
            }
        }
    }

    /** True if the block at chunk-local (x, z) and absolute y has full alpha in the specified chunk. */
    public static boolean isOpaqueAt(net.minecraft.world.level.ChunkPos cp, int x, int y, int z) {
        var slab = chunkCache.get(cp);
        if (slab == null) return false;
        int relY = y - slab.scanBaseY;
        if (relY < 0 || relY >= SCAN_YRANGE) return false;
        int idx = x + z * SIZE + relY * SIZE * SIZE;
        return (slab.top[idx] >>> 24) == 255;
    }

    /** Returns {top, east, south} ARGB colors at chunk-local (x, z) and absolute y in the given chunk,
     *  or null if the block is not opaque or the chunk is not cached. */
    public static int[] getBlockColorsAt(net.minecraft.world.level.ChunkPos cp, int x, int y, int z) {
        var slab = chunkCache.get(cp);
        if (slab == null) return null;
        int relY = y - slab.scanBaseY;
        if (relY < 0 || relY >= SCAN_YRANGE) return null;
        int idx = x + z * SIZE + relY * SIZE * SIZE;
        if ((slab.top[idx] >>> 24) != 255) return null;
        return new int[]{ slab.top[idx], slab.east[idx], slab.south[idx] };
    }

    /** Colors of the highest opaque block at column (x, z, cp), scanning from displayY downward.
     *  Returns {blockY, top, east, south} or null if no opaque block is found. */
    public static int[] getSurfaceDataAt(net.minecraft.world.level.ChunkPos cp, int x, int z, int displayY) {
        var slab = chunkCache.get(cp);
        if (slab == null) return null;
        int startY = Math.min(displayY, slab.scanBaseY + SCAN_YRANGE - 1);
        for (int y = startY; y >= slab.scanBaseY; y--) {
            int relY = y - slab.scanBaseY;
            int idx = x + z * SIZE + relY * SIZE * SIZE;
            if ((slab.top[idx] >>> 24) == 255)
                return new int[]{ y, slab.top[idx], slab.east[idx], slab.south[idx] };
        }
        return null;
    }

    /** True if the neighbour at (cdx,cdz) chunk-grid offset from the current player chunk has a
     *  valid slab that contains cached layers for the current view Y range. */
    public static boolean isNeighbourCached(int cdx, int cdz) {
        if (lastChunkPos == null) return false;
        var cp = new net.minecraft.world.level.ChunkPos(
                lastChunkPos.x() + cdx, lastChunkPos.z() + cdz);
        var slab = chunkCache.get(cp);
        // Uses baseY from the last rebuild, so the answer reflects the view window of the last
        // updateIfNeeded, not the current player Y.
        return slab != null && slab.overlaps(baseY);
    }

    /**
     * Rebuilds the display arrays when the player's chunk, Y, map size or dimension changed,
     * or the cache TTL expired. Rescans stale or non-overlapping slabs and blits the
     * surrounding chunks (1×1 or 3×3) into the grid.
     */
    public static void updateIfNeeded(Level level, ChunkPos chunkPos, int playerY) {
        net.minecraft.resources.ResourceKey<Level> dimension = level.dimension();

        // Must run before the dirty check: clearing the tracking fields guarantees the check below
        // fires.
        if (!dimension.equals(lastDimension)) {
            chunkCache = allCaches.computeIfAbsent(dimension, k -> makeNewCache());
            // Force display rebuild and TTL reset so neighbours are freshly scanned
            lastChunkPos = null;
            lastPlayerY = Integer.MIN_VALUE;
            lastMapSize = null;
            nextTtlRebuildTick = 0;
            lastDimension = dimension;
            updated = true;
        }

        IsometricChunkConfig.MapSize mapSize = IsometricChunkConfig.MAP_SIZE.get();
        long currentTick = level.getGameTime();

        // Any one of these triggers a full rebuild. With a TTL of 0 every call is dirty, since
        // nextTtlRebuildTick then equals the previous tick.
        boolean dirty = !chunkPos.equals(lastChunkPos)
                || playerY  != lastPlayerY
                || mapSize  != lastMapSize
                || currentTick >= nextTtlRebuildTick;
        if (!dirty) return;

        lastChunkPos = chunkPos;
        lastPlayerY  = playerY;
        lastMapSize  = mapSize;
        updated      = true;
        // Set before the overlap test and before blitSlab, both of which read it.
        baseY        = playerY - BELOW;

        // Treats CACHE_TTL as seconds at 20 game ticks each; for example, 5 gives 100 ticks.
        long ttlTicks = IsometricChunkConfig.CACHE_TTL.get() * 20L;
        nextTtlRebuildTick = currentTick + ttlTicks;

        ChunkSlab current = chunkCache.get(chunkPos);
        // Only the player's own chunk is always scanned. In non-eager mode, neighbours are drawn
        // only if already cached.
        if (current == null || !current.overlaps(baseY) || currentTick - current.scannedAtTick >= ttlTicks) {
            current = scanChunk(level, chunkPos, playerY, currentTick);
            chunkCache.put(chunkPos, current);
            allExplored.computeIfAbsent(lastDimension, k -> new HashMap<>()).put(chunkPos, current);
        }

        boolean threeByThree = (mapSize == IsometricChunkConfig.MapSize.THREE_BY_THREE
                || mapSize == IsometricChunkConfig.MapSize.THREE_BY_THREE_FULL);
        boolean eager        = (mapSize == IsometricChunkConfig.MapSize.THREE_BY_THREE_FULL);
        // Must be assigned before the fill and blitSlab, which index the display arrays by
        // gridSize.
        gridSize = threeByThree ? MAX_GRID : SIZE;

        // Only the part used by this grid size is cleared: 16*16*19 = 4864 cells in 1x1 mode
        // versus 48*48*19 = 43776 in 3x3. Cells past gridTotal may hold old data, but no in-range
        // coordinate reaches them.
        int gridTotal = gridSize * gridSize * YRANGE;
        Arrays.fill(topColors,   0, gridTotal, 0);
        Arrays.fill(eastColors,  0, gridTotal, 0);
        Arrays.fill(southColors, 0, gridTotal, 0);

        int brightness = IsometricChunkConfig.BRIGHTNESS.get();
        int cRadius = threeByThree ? 1 : 0;

        for (int cdz = -cRadius; cdz <= cRadius; cdz++) {
            for (int cdx = -cRadius; cdx <= cRadius; cdx++) {
                ChunkPos cp = new ChunkPos(chunkPos.x() + cdx, chunkPos.z() + cdz);
                ChunkSlab slab = chunkCache.get(cp);

                if (slab == null) {
                    if (!eager) continue;
                    slab = scanChunk(level, cp, playerY, currentTick);
                    chunkCache.put(cp, slab);
                    allExplored.computeIfAbsent(lastDimension, k -> new HashMap<>()).put(cp, slab);
                }

                // Expired neighbours are rescanned at the current player Y, which also realigns
                // their Y window.
                if (currentTick - slab.scannedAtTick >= ttlTicks) {
                    slab = scanChunk(level, cp, playerY, currentTick);
                    chunkCache.put(cp, slab);
                    allExplored.computeIfAbsent(lastDimension, k -> new HashMap<>()).put(cp, slab);
                }

                // A slab that is not expired but was scanned at a distant Y is not rescanned. Its
                // grid cells stay zero until its TTL runs out.
                if (slab.overlaps(baseY)) {
                    // Grid offsets are in blocks: 0, 16 or 32 along each axis in 3x3 mode, 0 in
                    // 1x1.
                    blitSlab(slab, (cdx + cRadius) * SIZE, (cdz + cRadius) * SIZE, brightness);
                }
            }
        }
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    /** Writes all explored chunks for {@code dim} to {@code out}. */
    public static void saveTo(java.io.DataOutputStream out,
                               net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim)
            throws java.io.IOException {
        java.util.Map<net.minecraft.world.level.ChunkPos, ChunkSlab> cache =
                allExplored.getOrDefault(dim, new java.util.HashMap<>());
        // File layout is magic, version and entry count, then per chunk x, z, scanBaseY and the
        // 18432 top colors. Each record is 4*(3+18432) = 73740 bytes.
        out.writeInt(SAVE_MAGIC);
        out.writeInt(SAVE_VERSION);
        out.writeInt(cache.size());
        for (java.util.Map.Entry<net.minecraft.world.level.ChunkPos, ChunkSlab> entry : cache.entrySet()) {
            out.writeInt(entry.getKey().x());
            out.writeInt(entry.getKey().z());
            out.writeInt(entry.getValue().scanBaseY);
            // Only top colors are written. East and south are rebuilt on load with the same darken
            // percentages scanChunk uses, so they round-trip. Stored colors include jitter but not
            // brightness.
            for (int v : entry.getValue().top) out.writeInt(v);
        }
    }

    /**
     * Loads saved chunk data from {@code in} into the explored-chunk map for {@code dim}.
     * East and south face colors are recomputed from the top colors.
     */
    public static void loadFrom(java.io.DataInputStream in,
                                 net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim)
            throws java.io.IOException {
        int magic = in.readInt();
        if (magic != SAVE_MAGIC) throw new java.io.IOException("Not an isometricchunk map file");
        int version = in.readInt();
        if (version != SAVE_VERSION) throw new java.io.IOException("Unsupported map version: " + version);
        java.util.HashMap<net.minecraft.world.level.ChunkPos, ChunkSlab> cache =
                allExplored.computeIfAbsent(dim, k -> new java.util.HashMap<>());
        int n = in.readInt();
        // Record length follows SCAN_YRANGE, so changing SCAN_ABOVE or SCAN_BELOW changes the file
        // layout.
        int slabLen = SIZE * SIZE * SCAN_YRANGE;
        for (int i = 0; i < n; i++) {
            int cx = in.readInt();
            int cz = in.readInt();
            int scanBaseY = in.readInt();
            int[] top   = new int[slabLen];
            int[] east  = new int[slabLen];
            int[] south = new int[slabLen];
            for (int j = 0; j < slabLen; j++) {
                top[j]   = in.readInt();
                east[j]  = darken(top[j], 65);
                south[j] = darken(top[j], 45);
            }
            // Loaded slabs go only into the explored map, with scannedAtTick 0. They reach the
            // display through copyChunkToFlat, not through the LRU cache.
            net.minecraft.world.level.ChunkPos cp = new net.minecraft.world.level.ChunkPos(cx, cz);
            // Never overwrite data already present in memory.
            if (!cache.containsKey(cp))
                cache.put(cp, new ChunkSlab(scanBaseY, 0L, top, east, south));
        }
    }

    /** Clears all cached chunks for every dimension and resets the tracking state. */
    public static void invalidate() {
        // Leaves gridSize, baseY, updated and the display arrays as they are. The next
        // updateIfNeeded rebuilds them because every tracking field is reset.
        lastChunkPos = null;
        lastPlayerY  = Integer.MIN_VALUE;
        lastMapSize  = null;
        lastDimension = null;
        nextTtlRebuildTick = 0;
        allCaches.clear();
        allExplored.clear();
        chunkCache = makeNewCache();
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    static int gridSize = SIZE;
    static int baseY = 0;  // absolute Y of the bottom layer of the current display window

    public static boolean isSolid(int x, int y, int z) {
        if (x < 0 || x >= gridSize || z < 0 || z >= gridSize) return false;
        int relY = y - baseY;
        if (relY < 0 || relY >= YRANGE) return false;
        return (topColors[x + z * gridSize + relY * gridSize * gridSize] >>> 24) == 0xFF;
    }

    /**
     * No bounds check here: callers must stay within gridSize and the YRANGE window, for example
     * by testing isSolid first.
     */
    public static int topColor(int x, int y, int z) {
        return topColors[x + z * gridSize + (y - baseY) * gridSize * gridSize];
    }

    public static int eastColor(int x, int y, int z) {
        return eastColors[x + z * gridSize + (y - baseY) * gridSize * gridSize];
    }

    public static int southColor(int x, int y, int z) {
        return southColors[x + z * gridSize + (y - baseY) * gridSize * gridSize];
    }

    // ── Public arrays ─────────────────────────────────────────────────────────
    // Sized for MAX_GRID × MAX_GRID × YRANGE so they're large enough for any map mode.
    static int[] topColors   = new int[YRANGE * MAX_GRID * MAX_GRID];
    static int[] eastColors  = new int[YRANGE * MAX_GRID * MAX_GRID];
    static int[] southColors = new int[YRANGE * MAX_GRID * MAX_GRID];

    // ── Internal ──────────────────────────────────────────────────────────────

    private static ChunkSlab scanChunk(Level level, ChunkPos cp, int playerY, long tick) {
        final int SLAB = SIZE * SIZE * SCAN_YRANGE;  // 256 * 72 = 18432
        int[] top   = new int[SLAB];
        int[] east  = new int[SLAB];
        int[] south = new int[SLAB];

        // The window runs from playerY-51 to playerY+20 inclusive, so slab layer 71 is exactly
        // topLimit.
        int scanBaseY = playerY - SCAN_BELOW;
        int topLimit  = playerY + SCAN_ABOVE;

        LevelChunk levelChunk = level.getChunk(cp.x(), cp.z());

        for (int z = 0; z < SIZE; z++) {
            for (int x = 0; x < SIZE; x++) {
                int worldX = cp.getMinBlockX() + x;
                int worldZ = cp.getMinBlockZ() + z;

                // Each column is scanned downward from the heightmap surface, capped at topLimit
                // and never below the world's minimum Y.
                int surfaceY = levelChunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                int scanTop = Math.min(surfaceY, topLimit);
                int scanBot = Math.max(scanBaseY, level.getMinY());

                for (int y = scanTop; y >= scanBot; y--) {
                    BlockPos pos = new BlockPos(worldX, y, worldZ);
                    BlockState state = level.getBlockState(pos);

                    // Skipped cells stay 0, which every reader treats as empty (alpha 0).
                    if (state.isAir()) continue;

                    FluidState fluid = state.getFluidState();
                    boolean isFluid = !fluid.isEmpty();
                    // Blocks without a collision shape are skipped unless they hold fluid, so
                    // water and lava still show.
                    if (!isFluid && state.getCollisionShape(level, pos).isEmpty()) continue;

                    boolean isTranslucent = !state.canOcclude()
                            && !isFluid
                            && state.propagatesSkylightDown();
                    // Translucent entries are stored and blitted, but they fail every alpha-255
                    // opacity test in this class.
                    int displayAlpha = isTranslucent ? 96 : 255;

                    MapColor mapColor = state.getMapColor(level, pos);
                    int relY = y - scanBaseY;
                    // index: x + z*SIZE + relY*SIZE*SIZE
                    int idx  = x + z * SIZE + relY * SIZE * SIZE;
                    // Faces derive from the jittered color: east at 65 %, south at 45 %, alpha
                    // unchanged.
                    int argb = rawArgb(mapColor.col, displayAlpha, worldX, y, worldZ);
                    top[idx]   = argb;
                    east[idx]  = darken(argb, 65);
                    south[idx] = darken(argb, 45);
                }
            }
        }

        return new ChunkSlab(scanBaseY, tick, top, east, south);
    }

    private static void blitSlab(ChunkSlab slab, int gridOffX, int gridOffZ, int brightness) {
        // displayBaseY = baseY (current player Y - BELOW)
        // slab covers Y range [scanBaseY, scanBaseY+SCAN_YRANGE)
        // overlap in absolute Y: [max(baseY, scanBaseY), min(baseY+YRANGE, scanBaseY+SCAN_YRANGE))
        // slab layer for absolute Y Ya: relSlab = Ya - scanBaseY
        // display layer for absolute Y Ya: dstRelY = Ya - baseY
        // => dstRelY = relSlab + (scanBaseY - baseY)
        int slabOffset = baseY - slab.scanBaseY;  // positive = moving up in view
        // Example with an unchanged player Y: slabOffset is 45, so display layers 0..18 read slab
        // layers 45..63. If the player has moved down 50 blocks, slabOffset is -5 and display
        // layers 0..4 stay empty.
        int dstYStart = Math.max(0,      -slabOffset);
        int dstYEnd   = Math.min(YRANGE,  SCAN_YRANGE - slabOffset);

        for (int dstRelY = dstYStart; dstRelY < dstYEnd; dstRelY++) {
            int srcRelY = dstRelY + slabOffset;
            for (int z = 0; z < SIZE; z++) {
                int srcBase = z * SIZE + srcRelY * SIZE * SIZE;
                int dstBase = (gridOffX) + (gridOffZ + z) * gridSize + dstRelY * gridSize * gridSize;
                for (int x = 0; x < SIZE; x++) {
                    // Empty cells are copied too, so each chunk's area is fully overwritten for
                    // the overlapping layers.
                    topColors[dstBase + x]   = applyBrightness(slab.top[srcBase + x], brightness);
                    eastColors[dstBase + x]  = applyBrightness(slab.east[srcBase + x], brightness);
                    southColors[dstBase + x] = applyBrightness(slab.south[srcBase + x], brightness);
                }
            }
        }
    }

    private static int rawArgb(int col, int alpha, int wx, int wy, int wz) {
        int r = (col >> 16) & 0xFF;
        int g = (col >>  8) & 0xFF;
        int b =  col        & 0xFF;

        // Hashing the world position makes a block's jitter identical on every scan and after
        // reload.
        int hash = (wx * 1664525) ^ (wz * 1013904223) ^ (wy * 22695477);
        // hash & 0xFF is 0..255, and % 25 gives 0..24, so offset lies in -12..+12; for example,
        // steps 20 gives +8. The same offset goes to all three channels, clamped to 0..255.
        int steps = (hash & 0xFF) % (2 * JITTER_RANGE + 1);
        int offset = steps - JITTER_RANGE;

        r = Math.min(255, Math.max(0, r + offset));
        g = Math.min(255, Math.max(0, g + offset));
        b = Math.min(255, Math.max(0, b + offset));

        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    private static int applyBrightness(int argb, int brightness) {
        // Keeps empty cells at 0 so they still read as empty. Example: brightness 80 turns a
        // channel of 200 into 160.
        if (argb == 0) return 0;
        int a = argb >>> 24;
        int r = ((argb >> 16) & 0xFF) * brightness / 100;
        int g = ((argb >>  8) & 0xFF) * brightness / 100;
        int b = ( argb        & 0xFF) * brightness / 100;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales RGB by pct percent and keeps alpha, so darkened faces pass the same opacity test as
     * the top, and 0 stays 0. Example: 200 at 65 % gives 130.
     */
    private static int darken(int argb, int pct) {
        int a = argb >>> 24;
        int r = ((argb >> 16) & 0xFF) * pct / 100;
        int g = ((argb >>  8) & 0xFF) * pct / 100;
        int b = ( argb        & 0xFF) * pct / 100;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
