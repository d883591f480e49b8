// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.phys.shapes;

/** A block's collision shape: none, or the full block. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    private VoxelShape() {}

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
