// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** The mod reads no field of these events; the host posts them with the level concerned. */
public abstract class LevelEvent extends Event {
    /** Posted on the game bus when a level is loaded, e.g. on joining a world or changing dimension. */
    public static class Load extends LevelEvent {
        public Load(Level level) {}
    }

    /** Posted on the game bus when a level is unloaded, e.g. on leaving a world. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) {}
    }
}
