// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** A player in a level, with a position and a yaw; on a client, one the server sends. */
public class Player {
    private final Level level;
    private double x, y, z;
    private float yRot;

    public Player(Level level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Yaw in degrees: 0 faces south, 90 west, 180 north, 270 east. */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), (int) Math.floor(y), getBlockZ());
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }
}
