// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    /** WORLD_SURFACE: the highest block that is not air. */
    public enum Types { WORLD_SURFACE }
}
