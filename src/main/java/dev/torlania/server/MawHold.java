package dev.torlania.server;

import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.effect.MagicMobEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Paint-hold: a status that pins its bearer in place and cancels the blows it deals, plus clumps
 * that keep groups of entities pulled together for a while.
 */
@EventBusSubscriber(modid = "torlania")
public final class MawHold {
    /**
     * Horizontal distance from the others' center inside which no pull is applied.
     */
    public static final double STUCK = 1.0;

    /** The held bearer: no pathing, no horizontal or upward movement; {@link #held} also eats their blows. */
    public static final class Effect extends MagicMobEffect {
        public Effect() {
            super(MobEffectCategory.HARMFUL, 0x2FB344);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true; // the movement clamp must hold every tick
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity instanceof Mob mob) mob.getNavigation().stop();
            Vec3 v = entity.getDeltaMovement();
            // Falling is kept so a held bearer still drops to the ground.
            entity.setDeltaMovement(0, Math.min(v.y, 0), 0);
            return true;
        }
    }

    public static boolean held(LivingEntity entity) {
        return entity.hasEffect(ColorRegistries.PAINT_HOLD);
    }

    @SubscribeEvent
    public static void noBlows(LivingIncomingDamageEvent e) {
        // Only damage whose direct entity is the held bearer is cancelled. A projectile's damage
        // has the projectile as its direct entity. Paint damage names its victim as the direct
        // entity; that is no blow of the bearer, so it still lands.
        if (e.getSource().getDirectEntity() instanceof LivingEntity attacker && held(attacker)
                && attacker != e.getEntity()) e.setCanceled(true);
    }

    private record Clump(List<LivingEntity> members, long until) {
    }

    private static final Map<ResourceKey<Level>, List<Clump>> CLUMPS = new HashMap<>();

    /** Stick a group of entities into one clump for the given ticks; fewer than two members or no duration forms no clump. */
    public static void stick(ServerLevel level, List<LivingEntity> members, int ticks) {
        if (members.size() < 2 || ticks <= 0) return;
        // The member list is copied, so later changes to the caller's list do not reach the clump.
        CLUMPS.computeIfAbsent(level.dimension(), d -> new ArrayList<>()).add(new Clump(new ArrayList<>(members), level.getGameTime() + ticks));
    }

    /** Whether this entity is currently a member of a live clump. */
    public static boolean stuck(ServerLevel level, LivingEntity entity) {
        long now = level.getGameTime();
        // Expiry is checked here too, because removal only happens on the level tick.
        return CLUMPS.getOrDefault(level.dimension(), List.of()).stream().anyMatch(c -> c.until > now && c.members.contains(entity));
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        List<Clump> clumps = CLUMPS.get(level.dimension());
        if (clumps == null) return;
        long now = level.getGameTime();
        // Expired clumps and those with fewer than two living members here fall apart.
        clumps.removeIf(c -> c.until <= now || c.members.stream().filter(m -> m.isAlive() && m.level() == level).count() < 2);
        for (Clump clump : clumps) {
            List<LivingEntity> alive = clump.members.stream().filter(m -> m.isAlive() && m.level() == level).toList();
            for (LivingEntity member : alive) {
                // Pull toward the center of the OTHER members.
                Vec3 middle = Vec3.ZERO;
                for (LivingEntity other : alive) if (other != member) middle = middle.add(other.position());
                // The middle averages only the others. With three members it is the midpoint of
                // the other two.
                middle = middle.scale(1.0 / (alive.size() - 1));
                Vec3 off = member.position().subtract(middle);
                // Only horizontal distance counts, so height differences never trigger a pull.
                double away = Math.sqrt(off.x * off.x + off.z * off.z);
                if (away <= STUCK) continue;
                Vec3 back = new Vec3(-off.x / away, 0, -off.z / away);
                // Beyond four blocks the member is placed STUCK blocks from the middle on its own
                // side, keeping its height.
                if (away > 4) {
                    // Too far out: snap back next to the center.
                    member.teleportTo(middle.x - back.x * STUCK, member.getY(), middle.z - back.z * STUCK);
                } else {
                    Vec3 v = member.getDeltaMovement();
                    // The pull grows 0.35 per block past STUCK and is capped at 0.6. At 2 blocks
                    // away it is 0.35.
                    double pull = Math.min(0.6, (away - STUCK) * 0.35);
                    member.setDeltaMovement(v.x * 0.5 + back.x * pull, v.y, v.z * 0.5 + back.z * pull);
                }
                // Marks the change so the new motion or position reaches the client.
                member.hurtMarked = true;
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        CLUMPS.clear();
    }

    private MawHold() {
    }
}
