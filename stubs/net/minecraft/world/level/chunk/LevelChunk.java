// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** The blocks of one chunk, with the height of each of its 16x16 columns. */
public class LevelChunk {
    private final int minY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final int[] surface = new int[16 * 16];

    public LevelChunk(int minY) {
        this.minY = minY;
        java.util.Arrays.fill(surface, minY);
    }

    /** One above the highest non-air block of the column at chunk-local (x, z); the minimum Y when empty. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return surface[x + z * 16];
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        int column = Math.floorMod(pos.x(), 16) + Math.floorMod(pos.z(), 16) * 16;
        if (state.isAir()) {
            blocks.remove(pos);
            if (pos.y() + 1 == surface[column]) {
                int y = pos.y();
                while (y > minY && getBlockState(new BlockPos(pos.x(), y - 1, pos.z())).isAir()) y--;
                surface[column] = y;
            }
        } else {
            blocks.put(pos, state);
            surface[column] = Math.max(surface[column], pos.y() + 1);
        }
    }
}
