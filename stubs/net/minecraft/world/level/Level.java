// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** One dimension of a world: its blocks, chunk by chunk, and its clock. */
public class Level {
    private static final Identifier DIMENSION_REGISTRY = Identifier.fromNamespaceAndPath("minecraft", "dimension");
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    private final ResourceKey<Level> dimension;
    private final int minY;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, int minY) {
        this.dimension = dimension;
        this.minY = minY;
    }

    public static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(DIMENSION_REGISTRY, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the clock by one game tick. */
    public void tick() {
        gameTime++;
    }

    public int getMinY() {
        return minY;
    }

    public LevelChunk getChunk(int x, int z) {
        // A chunk that is not yet held is created empty on demand, so no position ever misses; in
        // the game, what comes back depends on which chunks are loaded.
        return chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(minY));
    }

    public BlockState getBlockState(BlockPos pos) {
        return chunkAt(pos).getBlockState(pos);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        chunkAt(pos).setBlockState(pos, state);
    }

    private LevelChunk chunkAt(BlockPos pos) {
        ChunkPos cp = ChunkPos.containing(pos);
        return getChunk(cp.x(), cp.z());
    }
}
