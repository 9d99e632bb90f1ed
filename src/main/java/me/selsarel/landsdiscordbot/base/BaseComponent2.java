package me.selsarel.landsdiscordbot.base;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.config.ConfigManager;

import net.dv8tion.jda.api.JDA;

public abstract class BaseComponent2 {

    /**
     * Both fields are read from the plugin when the component is constructed, so the plugin's bot
     * and configuration must already exist before any subclass is created.
     */
    public final JDA jda = LandsDiscordBot.getPlugin().getJda();
    public final ConfigManager config = LandsDiscordBot.getPlugin().getConfiguration();

    /**
     * Called when the component should initialize itself using the configuration.
     * 
     * @return true to enable the component, false to disable it
     */
    public boolean isEnabled() {
        return true;
    }
}
