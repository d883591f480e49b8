// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column of the world. */
public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(Math.floorDiv(pos.x(), 16), Math.floorDiv(pos.z(), 16));
    }

    public int getMinBlockX() { return x * 16; }
    public int getMinBlockZ() { return z * 16; }
}
