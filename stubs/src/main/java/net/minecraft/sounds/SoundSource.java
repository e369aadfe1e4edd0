// Stand-in for Minecraft's SoundSource: the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"),
    WEATHER("weather"),
    BLOCKS("blocks"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("players"),
    AMBIENT("ambient");

    SoundSource(String name) {
    }
}
