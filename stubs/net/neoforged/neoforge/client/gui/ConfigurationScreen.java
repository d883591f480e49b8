// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

/** A plain screen standing for the config editor of the given mod. */
public class ConfigurationScreen extends Screen {
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.translatable("neoforge.configuration.uitext.title"));
    }
}
