// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.material;

/** The colour a block shows on maps, as 0xRRGGBB. */
public class MapColor {
    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
