// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { CLIENT }
}
