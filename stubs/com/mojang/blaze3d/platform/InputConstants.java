// Stand-in for the host's class (Mojang's input constants), written for this project's build; not the real one.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM }
}
