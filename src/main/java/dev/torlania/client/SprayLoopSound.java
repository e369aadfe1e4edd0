/*
 * Plays a looping sound that follows a spray entity. The volume starts at 0.25 and rises by 0.25
 * each tick until it reaches 1.0, while the position is copied from the spray every tick. Once the
 * spray is removed, the volume falls by 0.25 per tick until the sound stops itself.
 */
package dev.torlania.client;

import dev.torlania.entity.PaintSpray;
import dev.torlania.registry.ColorRegistries;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Short loop bound to a spray. */
public final class SprayLoopSound extends AbstractTickableSoundInstance {
    private static final float STEP = 0.25F;
    private final PaintSpray spray;

    public SprayLoopSound(PaintSpray spray) {
        // The sound plays in the owner's sound source, or in NEUTRAL when the spray has no owner.
        super(ColorRegistries.SPRAY_SOUND.get(),
                spray.getOwner() != null ? spray.getOwner().getSoundSource() : SoundSource.NEUTRAL,
                SoundInstance.createUnseededRandom());
        this.spray = spray;
        this.looping = true;
        this.delay = 0;
        this.volume = STEP;
        // The random pitch falls in [0.95, 1.05), so overlapping loops do not sound identical.
        this.pitch = 0.95F + this.random.nextFloat() * 0.1F;
        this.x = spray.getX();
        this.y = spray.getY();
        this.z = spray.getZ();
    }

    /** Fade in over a few ticks, follow the entity, and fade out on removal. */
    @Override
    public void tick() {
        if (spray.isRemoved()) {
            this.volume -= STEP;
            // From full volume, stop comes on the fourth tick after removal: 1.0, 0.75, 0.5, 0.25,
            // 0. Every step is exact in float.
            if (this.volume <= 0) this.stop();
            return;
        }
        // Starting from 0.25, the volume reaches full after three live ticks and is then held at
        // 1.0.
        this.volume = Math.min(1.0F, this.volume + STEP);
        this.x = spray.getX();
        this.y = spray.getY();
        this.z = spray.getZ();
    }
}
