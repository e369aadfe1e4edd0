package dev.torlania.server;

import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.network.ColorNetwork;
import dev.torlania.network.WashPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The two ways paint rubs off: an entity caught in rain scrubs down after {@link #RAIN_TICKS} of steady
 * downpour (tick-counted on the server), and anything in water is instantly cleaned. Both clear every
 * layer - state, black stacks and carapace - and resync the entity to clients.
 */
public final class PaintWash {

    /** Continuous rain needed before a painted entity scrubs down (~2 s). */
    public static final int RAIN_TICKS = 40;

    private PaintWash() {
    }

    /** Whether rain is actually hitting {@code at} right now (loaded, and raining there) - checked through
     * {@link Level#isLoaded} so an unloaded chunk is never loaded by the check. */
    public static boolean rainsOn(Level level, Vec3 at) {
        if (!level.isRaining()) return false;
        // Probe a quarter block above the point, so a position just under a block boundary (say
        // y=63.9) is tested in the block above (64).
        BlockPos pos = BlockPos.containing(at.x, at.y + 0.25, at.z);
        // isLoaded is checked first, so isRainingAt never runs against an unloaded chunk.
        return level.isLoaded(pos) && level.isRainingAt(pos);
    }

    /** Whether there is anything painted to wash off at all. */
    public static boolean painted(ColorData d) {
        return d.state() != ColorState.NONE || d.blackStacks > 0 || d.carapace;
    }

    /**
     * One server tick of the wash sweep for a painted living entity: instant water-clean if in water, else the
     * accumulating rain scrub. Returns whether the paint was wiped this tick.
     */
    static boolean tick(LivingEntity target, ColorData d) {
        // Portraits are never washed, even when painted.
        if (!target.isAlive() || target instanceof PortraitEntity || !painted(d)) {
            d.wetTicks = 0; // clean (or dead/immune) entities can't carry wetness into a future painting
            return false;
        }
        if (target.isInWater()) {
            wash(target, d, true);
            return true;
        }
        // Water was handled above, so only the non-submerged part of this check can be true here.
        return rain(target, d, target.isInWaterOrRain());
    }

    /**
     * Advance the rain accumulator one server tick: exposed to rain counts up, anything else resets the clock -
     * only {@link #RAIN_TICKS} of uninterrupted rain scrubs the paint off. Returns whether this tick wiped it.
     */
    public static boolean rain(LivingEntity target, ColorData d, boolean raining) {
        if (!raining) {
            d.wetTicks = 0;
            return false;
        }
        // The counter increments before the compare, so the 40th consecutive raining tick is the
        // one that washes. wash() then zeroes it.
        if (++d.wetTicks < RAIN_TICKS) return false;
        wash(target, d, false);
        return true;
    }

    /** Wipe every layer off {@code target}, re-derive its modifiers, resync + re-render it for the tracking set. */
    public static void wash(LivingEntity target, ColorData d, boolean water) {
        // Capture the displayed state before clear(), so the payload describes the paint that was
        // removed.
        ColorState was = d.display();
        d.clear();
        // Rooting and the rain clock are reset here alongside clear(), so a washed entity starts
        // from nothing.
        d.rootedUntil = 0L;
        d.wetTicks = 0;
        // Modifiers are recomputed from the emptied data before the sync goes out, so clients
        // receive the post-wash state.
        ColorStateManager.updateModifiers(target, d);
        ColorNetwork.sync(target, d);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new WashPayload(target.level().dimension().location(), target.getX(), target.getY(),
                        target.getZ(), target.getBbWidth(), target.getBbHeight(), was.ordinal(), water));
    }
}
