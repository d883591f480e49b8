// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus so mods can add their key mappings to the Controls. */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        KeyMapping.registered().add(mapping);
    }
}
