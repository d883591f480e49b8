// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
