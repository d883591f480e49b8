// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.core;

/** The horizontal directions. */
public enum Direction {
    NORTH, SOUTH, WEST, EAST;

    private static final Direction[] BY_QUARTER_TURN = { SOUTH, WEST, NORTH, EAST };

    public Direction getOpposite() {
        return switch (this) {
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST  -> EAST;
            case EAST  -> WEST;
        };
    }

    /** The facing of a yaw in degrees: 0 south, 90 west, 180 north, 270 east, rounded to the nearest. */
    public static Direction fromYRot(double yRot) {
        return BY_QUARTER_TURN[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }
}
