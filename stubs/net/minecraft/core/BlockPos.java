// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
