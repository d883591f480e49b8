// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    /** Posted on the game bus after the game has handled a key press; the mod reads no field of it. */
    public static class Key extends InputEvent {
        public Key(int key) {}
    }
}
