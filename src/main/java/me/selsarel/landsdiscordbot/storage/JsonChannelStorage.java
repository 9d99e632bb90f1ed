/*
 * Stores the managed Discord channels in channels.json in the plugin's Data folder. saveChannels
 * writes lands and nations into separate arrays on the shared executor. loadChannels parses the
 * file on the same executor and passes each entry to readChannels. readChannels resolves the
 * entry's text and voice channels through JDA and its holder by ULID or numeric id, then registers
 * it with the channels manager. Failures are logged and the returned future still completes with
 * null.
 */
package me.selsarel.landsdiscordbot.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import me.selsarel.lands.api.applicationframework.util.ULID;
import me.selsarel.lands.api.memberholder.HolderType;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import me.selsarel.landsdiscordbot.database.core.DatabaseConfig.DatabaseType;
import me.selsarel.landsdiscordbot.core.CorePlugin;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;

public class JsonChannelStorage extends DataManager {

    public JsonChannelStorage() {
        // Create directory
        new File(dataFolder2).mkdirs();
    }

    @Override
    public CompletableFuture<Void> saveChannels(Collection<ManagedChannel> channels) {
        return CompletableFuture.runAsync(() -> {
            JsonArray lands = new JsonArray();
            JsonArray nations = new JsonArray();

            channels.forEach(channel -> {
                // Any holder whose type is not LAND is written to the nations array.
                if (channel.getHolder().getType() == HolderType.LAND) {
                    lands.add(channel.toJson());
                } else {
                    nations.add(channel.toJson());
                }
            });

            JsonObject channelsObj = new JsonObject();
            channelsObj.add("lands", lands);
            channelsObj.add("nations", nations);

            // FileOutputStream truncates an existing file, so each save rewrites the whole
            // document.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(dataFolder2 + "channels.json"))) {
                writer.write(channelsObj.toString());
                writer.flush();
            } catch (IOException e) {
                CorePlugin.getInstance().logError("Failed to save channels.", e);
            }
        }, executor).exceptionally(e -> {
            CorePlugin.getInstance().logError("Failed to save channels.", e);
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> loadChannels() {
        File file = new File(dataFolder2 + "channels.json");
        if (!file.exists()) {
            // No file means nothing to load; the caller gets an already completed future and no
            // channels are registered.
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.runAsync(() -> {
            try (FileReader fileReader = new FileReader(file)) {
                JsonObject channels = new JsonParser().parse(fileReader).getAsJsonObject();

                if (channels.has("lands")) {
                    JsonArray lands = channels.getAsJsonArray("lands");
                    lands.forEach(jsonElement -> {
                        readChannels(jsonElement.getAsJsonObject(), HolderType.LAND);
                    });

                    JsonArray nations = channels.getAsJsonArray("nations");
                    nations.forEach(jsonElement -> {
                        readChannels(jsonElement.getAsJsonObject(), HolderType.NATION);
                    });
                }
            } catch (IllegalStateException e) {
                // content is not a JSON object: ignored
            } catch (IOException e) {
                CorePlugin.logError("Failed to load channels.", e);
            }
        }, executor).exceptionally(e -> {
            CorePlugin.logError("Failed to load channels.", e);
            return null;
        });
    }

    @Override
    public DatabaseType getStorageType() {
        return DatabaseType.JSON;
    }

    private void readChannels(JsonObject object, HolderType type) {
        JDA jda = LandsDiscordBot.getPlugin().getJda();
        // Each id key is optional; JDA returns null for a channel it cannot find, as it does for a
        // missing key here.
        TextChannel textChannel = object.has("id") ? jda.getTextChannelById(object.get("id").getAsLong()) : null;
        VoiceChannel voiceChannel = object.has("id_voice") ? jda.getVoiceChannelById(object.get("id_voice").getAsLong()) : null;

        // An entry is kept if at least one of its two channels resolves.
        if (textChannel == null && voiceChannel == null) {
            return;
        }

        MemberHolder holder;

        try {
            // Holders are stored as ULID strings; if the value is rejected with
            // IllegalArgumentException it is read as a numeric id, e.g. "holder": 12 in the
            // nations array leads to getNationById(12).
            ULID ulid = ULID.fromString(object.get("holder").getAsString());
            holder = LandsDiscordBot.getPlugin().getLands().getMemberholderByULID(ulid);
        } catch (IllegalArgumentException ex) {
            int holder_id = object.get("holder").getAsInt();

            if (type == HolderType.LAND) {
                holder = LandsDiscordBot.getPlugin().getLands().getLandById(holder_id);
            } else {
                holder = LandsDiscordBot.getPlugin().getLands().getNationById(holder_id);
            }
        }

        // Entries whose holder cannot be found are skipped without a log message.
        if (holder == null) {
            return;
        }

        // One of the two channels may be null here, as long as the other resolved.
        LandsDiscordBot.getPlugin().getChannelsManager().addChannel(new ManagedChannel(
                holder,
                textChannel,
                voiceChannel
        ));
    }
}
