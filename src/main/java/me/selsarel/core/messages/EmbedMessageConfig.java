/*
 * A message config that also carries embed templates. buildEmbeds fills every template with the
 * same placeholder and value arrays and builds one embed per template, in list order, for
 * MessageConfig.send to post.
 */
package me.selsarel.core.messages;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.entities.MessageEmbed;

public class EmbedMessageConfig extends MessageConfig {
    private final List<MessageConfig.EmbedConfig> embedConfigs;

    public EmbedMessageConfig(String content, List<MessageConfig.EmbedConfig> embedMessageConfigs) {
        super(content);
        this.embedConfigs = embedMessageConfigs;
    }

    public List<MessageEmbed> buildEmbeds(String[] placeholders, String[] values) {
        List<MessageEmbed> embeds = new ArrayList<>();

        this.embedConfigs.forEach((embedConfig) -> {
            embeds.add(embedConfig.buildEmbed(placeholders, values).build());
        });

        return embeds;
    }
}
