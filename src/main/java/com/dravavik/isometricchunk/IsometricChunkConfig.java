/*
 * Defines the client configuration spec in one "display" section: the minimap on/off switch,
 * brightness, scale, screen corner, map size, and rescan interval. Each value field is final and
 * assigned only in the static block, which then builds SPEC.
 */
package com.dravavik.isometricchunk;

import net.neoforged.neoforge.common.ModConfigSpec;

public class IsometricChunkConfig {

    public enum ScreenCorner { BOTTOM_RIGHT, BOTTOM_LEFT, TOP_RIGHT, TOP_LEFT }
    public enum MapSize      { SINGLE_CHUNK, THREE_BY_THREE, THREE_BY_THREE_FULL }

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue     BRIGHTNESS;
    public static final ModConfigSpec.DoubleValue  SCALE;
    public static final ModConfigSpec.EnumValue<ScreenCorner> CORNER;
    public static final ModConfigSpec.EnumValue<MapSize>      MAP_SIZE;
    public static final ModConfigSpec.IntValue     CACHE_TTL;

    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Entries defined between push and pop are stored under the display section, so keys read
        // as display.enabled, display.scale, and so on.
        builder.push("display");

        ENABLED = builder
                .comment("Show the isometric chunk minimap")
                .define("enabled", true);

        BRIGHTNESS = builder
                .comment("Map brightness percentage (20 = darkest, 100 = brightest)")
                .defineInRange("brightness", 70, 20, 100);

        SCALE = builder
                .comment("Minimap scale, independent of GUI scale (0.25 - 2.0)")
                .defineInRange("scale", 0.6, 0.25, 2.0);

        CORNER = builder
                .comment("Which corner of the screen the minimap appears in")
                .defineEnum("corner", ScreenCorner.TOP_RIGHT);

        MAP_SIZE = builder
                .comment("How many chunks the minimap covers (1x1 or 3x3)")
                .defineEnum("map_size", MapSize.SINGLE_CHUNK);

        // The rescan interval is in seconds, with a default of 30, and the spec limits it to
        // between 1 and 300.
        CACHE_TTL = builder
                .comment("How often visible chunks are re-scanned to pick up block changes (seconds). Lower = more responsive, more CPU work on rebuild.")
                .defineInRange("cache_ttl_seconds", 30, 1, 300);

        builder
                .pop();

        // The spec is built only after pop closes the display section, so every value above
        // belongs to SPEC.
        SPEC = builder.build();
    }
}
