/*
 * Immutable holder for a sound with the volume and pitch to play it at.
 */
package me.selsarel.landsdiscordbot.config;

import org.bukkit.Sound;

public class SoundEntry {

    public final Sound sound;
    public final float volume;
    public final float pitch;

    public SoundEntry(Sound sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }
}
