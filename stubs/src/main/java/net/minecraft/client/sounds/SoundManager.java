// Stand-in for Minecraft's SoundManager: the playing sounds (no audio here); tickable ones tick each client tick until they stop, others end at once.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) ticking.add(tickable);
    }

    public void tick() {
        for (TickableSoundInstance sound : List.copyOf(ticking)) {
            if (!sound.isStopped()) sound.tick();
        }
        ticking.removeIf(TickableSoundInstance::isStopped);
    }

    public boolean isActive(SoundInstance sound) {
        return ticking.contains(sound);
    }

    public List<TickableSoundInstance> playing() {
        return List.copyOf(ticking);
    }
}
