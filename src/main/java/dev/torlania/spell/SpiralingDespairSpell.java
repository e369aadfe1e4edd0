package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.entity.DespairBolt;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.entity.NoKnockbackProjectile;
import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * <b>Spiraling Despair</b> — fires a bolt (see {@link dev.torlania.entity.DespairBolt})
 * that carries a {@link Paint} and applies it to what it strikes.
 *
 * <p>{@link Paint} is what a bolt carries: the pure colours come from the caster's palette
 * at {@link #launch}; {@link Paint#BLACK} / {@link Paint#WHITE} come from black/white paint.
 * Damage, the colour mix, the bounce and the push are read from config where they act.
 */
public final class SpiralingDespairSpell extends BaseColorSpell {

    // ---- what a bolt carries ----

    /** The paint a bolt flies with: the pure colours come from the palette at launch. */
    public enum Paint {
        RED, GREEN, BLUE, BLACK, WHITE;

        /**
         * Maps by ordinal, so BaseColor's constants must sit in the same order as RED, GREEN, BLUE
         * here.
         */
        public static Paint of(BaseColor color) { return values()[color.ordinal()]; }

        public ColorState look() { return switch (this) {
            case RED -> ColorState.RED; case GREEN -> ColorState.GREEN;
            case BLUE -> ColorState.BLUE; case BLACK -> ColorState.BLACK;
            case WHITE -> ColorState.WHITE; };
        }

        /** {@code color}'s slice of this paint's total strength — equal for all three under white. */
        public double share(BaseColor color) {
            // White gives every colour the same configured share; any other paint gives 1 only to
            // the colour with its own ordinal and 0 to the rest.
            return this == WHITE ? ColorConfig.SPIRAL_WHITE.get() : ordinal() == color.ordinal() ? 1 : 0;
        }
    }

    public SpiralingDespairSpell() {
        super("spiraling_despair", 45, 400);
    }

    @Override public boolean mobCastable() { return false; }

    // ---- every number, one place ----

    private double power(LivingEntity caster) { return Math.max(0, getSpellPower(1, caster)); }

    /** A bolt's strike damage: {@code per point x power x (1 + red x share)}. */
    public double damage(LivingEntity caster, Paint paint) {
        // A null paint leaves the multiplier at 1; with red at 0.5 and red paint (share 1) it is
        // 1.5.
        double multiplier = 1 + (paint == null ? 0 : ColorConfig.SPIRAL_RED.get() * paint.share(BaseColor.RED));
        return ColorConfig.SPIRAL_DAMAGE.get() * power(caster) * multiplier;
    }

    public double damage(LivingEntity caster) { return damage(caster, null); }

    /** A bolt's bounce radius: {@code base + per power, x (1 + blue x share)}; {@code null}
     *  paint gives the plain radius. */
    public double bounceRadius(LivingEntity caster, Paint paint) {
        // Power only adds radius above 1: with base 2, 1 per power and power 1.5, the plain radius
        // is 2.5.
        double base = ColorConfig.SPIRAL_BOUNCE.get()
                + ColorConfig.SPIRAL_BOUNCE_POWER.get() * Math.max(0, power(caster) - 1);
        return base * (1 + (paint == null ? 0 : ColorConfig.SPIRAL_BLUE.get() * paint.share(BaseColor.BLUE)));
    }

    /** How hard a bolt <em>shoves</em> the hit mob — {@code green x share}; a 0 share makes
     *  the push skip. */
    public double push(Paint paint) { return ColorConfig.SPIRAL_GREEN.get() * paint.share(BaseColor.GREEN); }

    /** Deals a bolt's strike damage; forwards iron's no-knockback note like {@code hurt(...)}
     *  but never stamps i-frames
     *  (see {@link io.redspace.ironsspellbooks.damage.SpellDamageSource#setIFrames}). */
    private boolean applyStrikeDamage(LivingEntity target, float amount, Entity bolt, LivingEntity caster) {
        // Zero i-frames, so the bounce splash and quickly repeated bolts still land on mobs that
        // were just hit.
        SpellDamageSource source = getDamageSource(bolt, caster).setIFrames(0);
        SpellDamageEvent event = new SpellDamageEvent(target, amount, source);
        // A cancelled event deals nothing and returns false, which stops the rest of strike.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        if (bolt instanceof NoKnockbackProjectile) {
            DamageSources.ignoreNextKnockback(target);
        }
        caster.setLastHurtMob(target);
        // The resist multiplier is applied after listeners have changed the amount.
        return target.hurt(source, event.getAmount() * DamageSources.getResist(target, getSchoolType()));
    }

    // ---- the launch, and the strike ----

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        BaseColor first = pick(caster);
        // Black paint takes priority over white; only without either does the bolt carry the first
        // palette colour.
        Paint paint = ColorStateManager.paintsBlack(caster) ? Paint.BLACK
                : white(caster, rarity) != null ? Paint.WHITE : Paint.of(first);

        DespairBolt bolt = new DespairBolt(ColorRegistries.DESPAIR_BOLT.get(), level);
        bolt.configure(caster, paint, first);
        // Starts 0.3 blocks ahead of the eyes, along the look direction.
        bolt.setPos(caster.getEyePosition().add(caster.getLookAngle().scale(0.3D)));
        bolt.shoot(caster.getLookAngle());
        bolt.setNoGravity(true);
        level.addFreshEntity(bolt);
    }

    /** A bolt's impact — damage, the paint applied to the mob, the push, and a black bolt's
     *  bounce. */
    public void strike(ServerLevel level, LivingEntity caster, Entity bolt, Paint paint, BaseColor first, LivingEntity target, Vec3 from) {
        // Worked out once; the black bounce reuses it, so splash damage follows the strike's
        // scaling.
        float base = (float) (damage(caster, paint) * ColorConfig.DAMAGE_SCALE.get());
        // A cancelled or failed hit applies no paint, push or bounce.
        if (!applyStrikeDamage(target, base, bolt, caster)) return;

        // Black stains, white whitens, a pure colour paints with its own spell.
        if (paint == Paint.BLACK) {
            ColorStateManager.stain(target, caster, this,
                    ColorStateManager.worth(first, potency(first, SpellRarity.COMMON, caster)), 1, true,
                    ColorConfig.DURATION.get());
        } else if (paint == Paint.WHITE) {
            ColorStateManager.whiten(target, caster, this, first, whitePaint(SpellRarity.COMMON, caster), 1);
        } else {
            ColorStateManager.paint(target, caster, ColorRegistries.spell(first.name().toLowerCase(Locale.ROOT)),
                    first, potency(first, SpellRarity.COMMON, caster), 1);
        }

        // green push
        double push = push(paint);
        if (push > 0 && target.isAlive()) {
            Vec3 direction = bolt.getDeltaMovement();
            // On impact the bolt may have stopped, so fall back to its last flying motion, then
            // the line from the shot origin, then the caster's facing. The 1e-6 check keeps a
            // near-zero vector from being normalized.
            if (direction.horizontalDistanceSqr() < 1.0E-6D && bolt instanceof DespairBolt seeking) {
                direction = seeking.deltaMovementOld; // last flying frame
            }
            if (direction.horizontalDistanceSqr() < 1.0E-6D) direction = target.position().subtract(from);
            if (direction.horizontalDistanceSqr() < 1.0E-6D) direction = Vec3.directionFromRotation(0, caster.getYRot());
            // The height is dropped, so the push is horizontal with a length of exactly push.
            direction = new Vec3(direction.x, 0, direction.z).normalize().scale(push);

            // Blend sideways with the mob's own motion; only a grounded mob is lifted.
            Vec3 momentum = target.getDeltaMovement();
            // Existing sideways motion is halved; the upward part is capped at 0.4.
            target.setDeltaMovement(momentum.x * 0.5D + direction.x,
                    target.onGround() ? Math.min(0.4D, momentum.y * 0.5D + push) : momentum.y,
                    momentum.z * 0.5D + direction.z);
            // hurtMarked makes the server send the new velocity to clients.
            target.hasImpulse = true;
            target.hurtMarked = true;
        }

        // black bounce — splash the mobs around the struck one (never the caster), and toss it up
        if (paint == Paint.BLACK) {
            double radius = bounceRadius(caster, paint);
            float bounce = (float) (base * ColorConfig.SPIRAL_BLACK_SHARE.get());
            // The inflated box is only a coarse filter; this squared distance trims it to a
            // sphere, with a small tolerance at the edge.
            double radiusSq = radius * radius;
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(radius),
                    e -> e != target && e != caster && e.isAlive() && !e.isSpectator()
                            && e.distanceToSqr(target) <= radiusSq + 1.0E-7D)) {
                // The result is ignored, so a cancelled hit on one mob does not stop the others.
                applyStrikeDamage(other, bounce, bolt, caster);
            }
            if (target.isAlive()) {
                Vec3 momentum = target.getDeltaMovement();
                // max keeps a stronger upward motion the mob already has.
                target.setDeltaMovement(momentum.x, Math.max(momentum.y, ColorConfig.SPIRAL_BLACK_LIFT.get()), momentum.z);
                target.hasImpulse = true;
                target.hurtMarked = true;
            }

            Vec3 center = target.getBoundingBox().getCenter();
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new SplashPayload(
                    level.dimension().location(), center.x, center.y, center.z,
                    (float) radius, 0.5F,
                    ColorState.BLACK.rgb, 1, 32));
        }
    }

    // ---- tooltip ----

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        double scale = ColorConfig.DAMAGE_SCALE.get();
        // A null paint gives the plain damage, scaled the same way as in strike.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", amount(damage(caster) * scale, 2)),
                Component.translatable("ui.irons_spellbooks.radius", amount(bounceRadius(caster, null), 3)),
                Component.translatable("ui.torlania.spiral_blue_radius", amount(bounceRadius(caster, Paint.BLUE), 3)),
                Component.translatable("ui.torlania.spiral_green_push", amount(push(Paint.GREEN), 1)));
    }
}
