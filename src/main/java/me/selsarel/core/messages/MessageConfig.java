/*
 * Describes a Discord message read from config, either plain text or text with embed templates.
 * fromConfig turns a scalar node into plain text and a section into an EmbedMessageConfig with its
 * content, embeds, footers and fields. send resolves placeholders from parallel placeholder and
 * value arrays and queues the message through JDA. When there is both text and embeds, the text
 * goes first. The nested classes are immutable holders that EmbedConfig.buildEmbed reads directly.
 */
package me.selsarel.core.messages;

import java.awt.Color;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import me.selsarel.config.adapter.JsonOrMapConfigAdapter;
import me.selsarel.core.util.LocalizedMessage;

import org.apache.commons.lang.StringUtils;

public class MessageConfig {
    private final String content;

    public MessageConfig(final String content) {
        this.content = content;
    }

    /**
     * StringUtils.replaceEach swaps each placeholders[i] for values[i] in a single pass, so
     * "Players: {count}" with {"{count}"} and {"3"} gives "Players: 3". Null content returns null,
     * and the two arrays must be the same length.
     */
    public String replacePlaceholders(String[] placeholders, String[] values) {
        return StringUtils.replaceEach(this.content, placeholders, values);
    }

    public void send(TextChannel textChannel, String[] placeholders, String[] values) {
        // With content, the embeds go out only after the text message succeeds, which keeps the
        // order. The plain branch sends content with placeholders replaced.
        if (this instanceof EmbedMessageConfig) {
            EmbedMessageConfig embedMessageConfig = (EmbedMessageConfig) this;

            if (this.content != null) {
                textChannel.sendMessage(StringUtils.replaceEach(this.content, placeholders, values)).queue((r) -> {
                    textChannel.sendMessageEmbeds(embedMessageConfig.buildEmbeds(placeholders, values)).queue();
                });
            } else {
                textChannel.sendMessageEmbeds(embedMessageConfig.buildEmbeds(placeholders, values)).queue();
            }
        } else {
            textChannel.sendMessage(this.replacePlaceholders(placeholders, values)).queue();
        }

    }

    /**
     * Name, value and inline flag for one embed field. There are no getters; buildEmbed reads the
     * fields directly.
     */
    public static class EmbedField {
        private final String name;
        private final String value;
        private final boolean inline;

        public EmbedField(String name, String value, boolean inline) {
            this.name = name;
            this.value = value;
            this.inline = inline;
        }
    }

    /**
     * Footer text and icon URL, both run through placeholder replacement in buildEmbed.
     */
    public static class EmbedFooter {
        private final String text;
        private final String iconURL;

        public EmbedFooter(String text, String iconURL) {
            this.text = text;
            this.iconURL = iconURL;
        }
    }

    /**
     * Template for one embed. Its strings stay raw until buildEmbed resolves them, so one template
     * can render differently on each call.
     */
    public static class EmbedConfig {
        private final String title;
        private final String description;
        private final List<EmbedField> fields;
        private final Color color;
        private final TemporalAccessor timestamp;
        private final String url;
        private final String thumbnail;
        private final String image;
        private final EmbedFooter footer;
        /**
         * buildEmbed iterates this list rather than fields. fromConfig passes the same list for
         * both.
         */
        private final List<MessageConfig.EmbedField> fieldConfigs;

        public EmbedConfig(String title, String description, List<EmbedField> fields, Color color, TemporalAccessor timestamp, String url, String thumbnailURL, String imageURL, EmbedFooter footerConfig, List<EmbedField> fieldConfigs) {
            this.title = title;
            this.description = description;
            this.fields = fields;
            this.color = color;
            this.timestamp = timestamp;
            this.url = url;
            this.thumbnail = thumbnailURL;
            this.image = imageURL;
            this.footer = footerConfig;
            this.fieldConfigs = fieldConfigs;
        }

        private static String replace(String text, String[] placeholders, String[] values) {
            return StringUtils.replaceEach(text, placeholders, values);
        }

        public EmbedBuilder buildEmbed(String[] placeholders, String[] values) {
            // The resolved url is used both as the title link and as the embed URL.
            EmbedBuilder builder = (new EmbedBuilder())
                    .setTitle(replace(this.title, placeholders, values), replace(this.url, placeholders, values))
                    .setDescription(replace(this.description, placeholders, values))
                    .setColor(this.color)
                    .setTimestamp(this.timestamp)
                    .setUrl(replace(this.url, placeholders, values))
                    .setThumbnail(replace(this.thumbnail, placeholders, values))
                    .setImage(replace(this.image, placeholders, values));

            // The footer is optional. Without this check, a missing footer would throw
            // NullPointerException when its text is read.
            if (this.footer != null) {
                builder.setFooter(replace(this.footer.text, placeholders, values), replace(this.footer.iconURL, placeholders, values));
            }

            // Fields are added in config order. The list must not be null; fromConfig always
            // supplies one, though it may be empty.
            this.fieldConfigs.forEach((fieldConfig) -> {
                builder.addField(replace(fieldConfig.name, placeholders, values),
                        replace(fieldConfig.value, placeholders, values), fieldConfig.inline);
            });
            return builder;
        }
    }

    /**
     * A node that is not scalar always becomes an EmbedMessageConfig, even with no embeds, so send
     * then takes the embed branch for it.
     */
    public static MessageConfig fromConfig(JsonOrMapConfigAdapter configAdapter) {
        if (configAdapter.isScalar()) {
            return new MessageConfig(configAdapter.asString());
        }

        String content = configAdapter.getString("content");
        Iterable<JsonOrMapConfigAdapter> embeds = configAdapter.getSectionList("embeds");
        List<EmbedConfig> embedConfigs = new ArrayList<>();
        // A missing embeds list leaves embedConfigs empty rather than null.
        if (embeds != null) {
            for (JsonOrMapConfigAdapter e : embeds) {
                String eTitle = e.getString("title");
                String eDescription = e.getString("description");
                String eHexColor = e.getString("color");
                e.getString("timestamp");
                String eURL = e.getString("url");
                String eThumbnailURL = e.getString("thumbnail");
                String eImageURL = e.getString("image");
                JsonOrMapConfigAdapter footer = e.getSection("footer");
                EmbedFooter footerConfig;
                if (footer != null) {
                    String eFooterText = footer.getString("text");
                    String eIconURL = footer.getString("icon");
                    footerConfig = new EmbedFooter(eFooterText, eIconURL);
                } else {
                    footerConfig = null;
                }

                List<EmbedField> fieldConfigs = new ArrayList<>();
                Iterable<JsonOrMapConfigAdapter> fields = e.getSectionList("fields");
                // A missing fields list gives the embed an empty field list.
                if (fields != null) {
                    for (JsonOrMapConfigAdapter ee : fields) {
                        String fieldName = ee.getString("name");
                        String fieldValue = ee.getString("value");
                        // inline is read as a section and converted with asBoolean. If it is
                        // absent, the field is not inline.
                        JsonOrMapConfigAdapter inline = ee.getSection("inline");
                        fieldConfigs.add(new EmbedField(fieldName, fieldValue, inline != null && inline.asBoolean()));
                    }
                }

                // The color is parsed only when one is given; otherwise the embed gets a null
                // color.
                Color color = eHexColor == null ? null : LocalizedMessage.parseColor(eHexColor);
                embedConfigs.add(new EmbedConfig(eTitle, eDescription, fieldConfigs, color, null, eURL, eThumbnailURL, eImageURL, footerConfig, fieldConfigs));
            }
        }

        return new EmbedMessageConfig(content, embedConfigs);
    }
}
