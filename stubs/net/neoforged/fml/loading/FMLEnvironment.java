// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** This host is a game client. */
    public static Dist getDist() {
        return Dist.CLIENT;
    }
}
