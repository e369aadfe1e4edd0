package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.CastPaint;

import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A painted figure that stays just behind its owner and shields them: foe projectiles coming close are
 * turned back toward their shooter and taken over by the owner. When such a turned shot hits a living
 * entity, the impact handler paints it with this figure's paint.
 */
@EventBusSubscriber(modid = "torlania")
public final class PaintedDeity extends PaintedFigure {
    /** Shots this deity's shield turned around → their paint, consumed by the impact handler. */
    private static final Map<Projectile, CastPaint> TURNED = new WeakHashMap<>();

    private CastPaint paint;

    public PaintedDeity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static PaintedDeity summon(ServerLevel level, LivingEntity caster, CastPaint paint, int ticks) {
        var deity = new PaintedDeity(ColorRegistries.DEITY.get(), level);
        deity.owner = caster;
        deity.paint = paint;
        deity.look(paint.look());
        deity.lifetime(ticks);
        Vec3 at = deity.place(caster);
        deity.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        level.addFreshEntity(deity);
        // Summon sound: the evoker's attack preparation, pitched low.
        deity.playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 1.2f, 0.6f);
        return deity;
    }

    /** Hover point just behind the owner (recomputed every tick, so it never drifts off). */
    private Vec3 place(LivingEntity caster) {
        // 0.9 blocks behind along the owner's yaw, at the owner's feet height.
        return caster.position().add(Vec3.directionFromRotation(0, caster.getYRot()).scale(-0.9));
    }

    /**
     * True from the moment a shot is turned until the impact handler consumes it on an entity hit.
     */
    public static boolean turned(Projectile shot) {
        return TURNED.containsKey(shot);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        Vec3 at = place(owner);
        moveTo(at.x, at.y, at.z, owner.getYRot(), 0);
        // Shield: turn incoming foe shots back around.
        double reach = ColorConfig.DEITY_RADIUS.get();
        Vec3 heart = owner.getBoundingBox().getCenter();
        // Each shot is turned only once. Shots count only inside the sphere, not fired by the
        // owner, and either ownerless or owned by a foe.
        for (Projectile shot : level.getEntitiesOfClass(Projectile.class,
                new AABB(heart, heart).inflate(reach),
                p -> !TURNED.containsKey(p)
                        && p.distanceToSqr(heart) <= reach * reach
                        && p.getOwner() != owner
                        && (p.getOwner() == null || foe(p.getOwner())))) {
            Vec3 v = shot.getDeltaMovement();
            // Skips nearly still shots and shots already moving away from the owner's centre (dot
            // product ≤ 0).
            if (v.lengthSqr() < 1.0e-4 || v.dot(heart.subtract(shot.position())) <= 0) continue;
            Entity shooter = shot.getOwner();
            // Slow shots return at 0.6 at least.
            double speed = Math.max(0.6, v.length());
            // Send it at the shooter's center, or straight back if the shooter is gone or elsewhere.
            Vec3 back = shooter != null && shooter.isAlive() && shooter.level() == level
                    ? shooter.getBoundingBox().getCenter().subtract(shot.position()).normalize()
                    : v.normalize().reverse();
            shot.setDeltaMovement(back.scale(speed));
            // From here on the shot counts as the owner's. This is also what excludes it from the
            // filter above.
            shot.setOwner(owner);
            // Both flags make the new velocity reach clients.
            shot.hasImpulse = true;
            shot.hurtMarked = true;
            // The impact handler reads this entry and removes it.
            TURNED.put(shot, paint);
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new SplashPayload(level.dimension().location(),
                            shot.getX(), shot.getY(), shot.getZ(), 0.7f, 0.4f, look().rgb, 0, 12));
            playSound(SoundEvents.SHIELD_BLOCK, 1.0f, 1.4f);
        }
    }

    /** A turned shot that hits a living entity paints it, unless that entity is the shot's owner or an ally. */
    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        // Client-side impacts are ignored.
        if (!(event.getProjectile().level() instanceof ServerLevel)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof LivingEntity target)) return;
        // Only an entity hit consumes the entry. Block hits return earlier and leave it in place.
        CastPaint paint = TURNED.remove(event.getProjectile());
        if (paint == null) return;
        // The painter is the shot's current owner, normally the deity's owner set when the shot
        // was turned.
        if (event.getProjectile().getOwner() instanceof LivingEntity painter
                && target != painter
                && !DamageSources.isFriendlyFireBetween(painter, target))
            paint.paint(target, painter, ColorRegistries.DEITY_SPELL.get());
    }
}
