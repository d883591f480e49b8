// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block, answering from its own properties. */
public final class BlockState {
    public static final BlockState AIR = new BlockState(0, false, false, false, true);

    private final MapColor mapColor;
    private final boolean collision, fluid, canOcclude, propagatesSkylightDown;

    public BlockState(int mapColor, boolean collision, boolean fluid, boolean canOcclude, boolean propagatesSkylightDown) {
        this.mapColor = new MapColor(mapColor);
        this.collision = collision;
        this.fluid = fluid;
        this.canOcclude = canOcclude;
        this.propagatesSkylightDown = propagatesSkylightDown;
    }

    public boolean isAir() {
        // Only the AIR instance counts as air in this stub, not another state built with the same
        // arguments; in the game, cave and void air count as air too.
        return this == AIR;
    }

    public FluidState getFluidState() {
        return fluid ? FluidState.FLUID : FluidState.EMPTY;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean canOcclude() {
        return canOcclude;
    }

    public boolean propagatesSkylightDown() {
        return propagatesSkylightDown;
    }

    public MapColor getMapColor(Level level, BlockPos pos) {
        return mapColor;
    }
}
