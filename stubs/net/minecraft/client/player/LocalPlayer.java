// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The player this client controls. */
public class LocalPlayer extends Player {
    public LocalPlayer(Level level) {
        super(level);
    }
}
