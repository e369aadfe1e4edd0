package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "torlania")
public final class CurrentTrail {
    /** A puddle on the ground: color + who painted it + potency snapshot at cast. */
    public record Mark(BaseColor color, LivingEntity owner, long expiresAt, double potency) {
    }

    /**
     * Puddles per dimension, keyed by ground block. Laying on an occupied block replaces the older
     * mark.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Mark>> ACTIVE = new HashMap<>();
    /** Last recorded trail position per sprinter, so puddles spread out instead of stacking. */
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    /** Per walker: game time when their paint may next stack. */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        step(e.getEntity());
    }

    public static void step(LivingEntity wearer) {
        if (!(wearer.level() instanceof ServerLevel level) || !PainterCurios.worn(wearer, ColorItems.CURRENT_BRACELET.get()) || !wearer.isSprinting() || !wearer.onGround() || !wearer.isAlive()) {
            // Forgetting the position only when sprinting stops means the next sprint lays its
            // first puddle at once.
            if (wearer.level() instanceof ServerLevel && !wearer.isSprinting()) LAST.remove(wearer.getUUID());
            return;
        }
        int last = wearer.getData(ColorRegistries.LAST_COLOR);
        // The stored color must index one of the three base colors. Any other value paints
        // nothing.
        if (last < 0 || last > 2) return;
        // One puddle per block of travel — sprinting on the spot paints nothing.
        Vec3 here = wearer.position();
        Vec3 before = LAST.get(wearer.getUUID());
        // A squared distance under 1.0 means less than one block from the last puddle.
        if (before != null && before.distanceToSqr(here) < 1.0) return;
        LAST.put(wearer.getUUID(), here);
        lay(level, under(wearer), BaseColor.values()[last], wearer);
    }

    public static void lay(ServerLevel level, BlockPos ground, BaseColor color, LivingEntity owner) {
        int ticks = ColorConfig.CURRENT_TICKS.get();
        // Potency is computed once here at common rarity and reused for every later paint from
        // this puddle.
        double potency = ((BaseColorSpell) ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT))).potency(color, SpellRarity.COMMON, owner);
        // The key is made immutable so a mutable position passed in cannot change under the map.
        ACTIVE.computeIfAbsent(level.dimension(), k -> new HashMap<>()).put(ground.immutable(), new Mark(color, owner, level.getGameTime() + ticks, potency));
        // Base color ordinals 0, 1 and 2 map to ColorState indices 1, 2 and 4.
        BlockPaint.splash(level, Vec3.atBottomCenterOf(ground.above()).add(0, 0.05, 0), new Vec3(0, 1, 0), 0.8f, ColorState.values()[1 << color.ordinal()], ticks);
    }

    public static Mark at(ServerLevel level, BlockPos ground) {
        Map<BlockPos, Mark> map = ACTIVE.get(level.dimension());
        Mark mark = map == null ? null : map.get(ground);
        // Expired marks read as absent even before the once-a-second sweep removes them.
        return mark != null && mark.expiresAt > level.getGameTime() ? mark : null;
    }

    /** Snapshot of every puddle in this dimension. */
    public static Map<BlockPos, Mark> all(ServerLevel level) {
        Map<BlockPos, Mark> map = ACTIVE.get(level.dimension());
        // Callers get an immutable copy, so changes to the live map never show through it.
        return map == null ? Map.of() : Map.copyOf(map);
    }

    /** The block under an entity — one helper so puddle placement and the per-tick scan always agree. */
    private static BlockPos under(LivingEntity e) {
        // Sampling 0.2 below the feet picks the block being stood on.
        return BlockPos.containing(e.getX(), e.getY() - 0.2, e.getZ());
    }

    /**
     * The painter's friendly-fire rule, spelled out once: hostile creatures, players and any mob
     * targeting the owner count as enemies. The owner, allies, and mobs that neither are hostile
     * nor target the owner do not.
     */
    public static boolean enemy(LivingEntity owner, LivingEntity other) {
        return other != owner && !DamageSources.isFriendlyFireBetween(owner, other) && (other instanceof Enemy || other instanceof Player || other instanceof Mob mob && mob.getTarget() == owner);
    }

    /**
     * Every five ticks, enemies of a puddle's owner walking on it get its color painted onto them,
     * at most once per stack interval; the owner and allies get a speed boost instead.
     */
    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        Map<BlockPos, Mark> map = ACTIVE.get(level.dimension());
        if (map == null || map.isEmpty()) return;
        long now = level.getGameTime();
        // Expired puddles and stack timers are swept once per second, not every tick.
        if (now % 20 == 0) {
            map.values().removeIf(m -> m.expiresAt <= now);
            NEXT.values().removeIf(until -> until <= now);
        }
        if (now % 5 != 0 || map.isEmpty()) return;
        // A box bounding every puddle lets one entity query cover them all.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (BlockPos pos : map.keySet()) {
            x0 = Math.min(x0, pos.getX());
            y0 = Math.min(y0, pos.getY());
            z0 = Math.min(z0, pos.getZ());
            x1 = Math.max(x1, pos.getX());
            y1 = Math.max(y1, pos.getY());
            z1 = Math.max(z1, pos.getZ());
        }
        // The box reaches three blocks above the highest puddle so entities standing on top of it
        // are included.
        for (LivingEntity walker : level.getEntitiesOfClass(LivingEntity.class, new AABB(x0, y0, z0, x1 + 1, y1 + 3, z1 + 1), l -> l.isAlive() && !l.isSpectator())) {
            Mark mark = at(level, under(walker));
            if (mark == null) continue;
            LivingEntity owner = mark.owner;
            // A puddle whose owner is dead, removed or elsewhere does nothing but stays until it
            // expires.
            if (owner.isRemoved() || !owner.isAlive() || owner.level() != level) continue;
            if (walker == owner || DamageSources.isFriendlyFireBetween(owner, walker)) {
                // The trail works for your own side: the owner and allies speed up.
                walker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 25, ColorConfig.CURRENT_SPEED.get(), true, false, true), owner);
                continue;
            }
            // Neutral mobs that are not targeting the owner are left alone.
            if (!enemy(owner, walker)) continue;
            // The stack timer is per walker across all puddles and owners.
            if (NEXT.getOrDefault(walker.getUUID(), 0L) > now) continue;
            NEXT.put(walker.getUUID(), now + ColorConfig.CURRENT_STACK_TICKS.get());
            ColorStateManager.paint(walker, owner, ColorRegistries.spell(mark.color.name().toLowerCase(Locale.ROOT)), mark.color, mark.potency, 1);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // The maps hold entity references and game times, so they are dropped when the server
        // stops.
        ACTIVE.clear();
        LAST.clear();
        NEXT.clear();
    }

    private CurrentTrail() {
    }
}
