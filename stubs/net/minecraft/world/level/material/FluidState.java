// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or some fluid. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState();
    public static final FluidState FLUID = new FluidState();

    private FluidState() {}

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
