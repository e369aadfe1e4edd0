/*
 * Builds a paint-firing companion for a caster on the server and keeps it hovering at a perch
 * beside them. summon fixes the owner, spell, damage, lifetime and starting colour, then places it
 * at the perch. Each server tick after that eases it toward the moving perch, refreshes slow
 * falling on the owner and, on the configured interval, fires a bolt toward the owner's aim point
 * with a newly rolled paint, recolouring the wyvern to match.
 */
package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.CastPaint;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * A wyvern that perches beside its caster and fires paint bolts at whatever
 * the caster is looking at, rolling a fresh paint for every bolt.
 */
public final class PaintedWyvern extends PaintedFigure {

    private BaseColorSpell spell;
    private float damage;

    public PaintedWyvern(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static PaintedWyvern summon(ServerLevel level, LivingEntity caster, BaseColorSpell spell) {
        PaintedWyvern wyvern = new PaintedWyvern(ColorRegistries.WYVERN.get(), level);
        wyvern.owner = caster;
        wyvern.spell = spell;
        // Damage is worked out once here, at legendary rarity times the configured multiplier, and
        // every bolt reuses it.
        wyvern.damage = (float) (spell.damage(SpellRarity.LEGENDARY, caster) * ColorConfig.WYVERN_DAMAGE.get());
        wyvern.lifetime(ColorConfig.WYVERN_TICKS.get());
        wyvern.look(CastPaint.roll(spell, caster, SpellRarity.LEGENDARY).look());
        Vec3 at = wyvern.perch(caster);
        wyvern.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        level.addFreshEntity(wyvern);
        wyvern.playSound(SoundEvents.PHANTOM_FLAP, 1.5F, 0.7F);
        return wyvern;
    }

    /** Spot above the caster, off to one side and slightly behind. */
    private Vec3 perch(LivingEntity caster) {
        Vec3 forward = Vec3.directionFromRotation(0, caster.getYRot());
        // Turns forward 90 degrees in the horizontal plane; with yaw 0, forward is (0,0,1) and
        // side is (-1,0,0), so the perch lands 1.3 toward +x and 0.5 toward -z, raised 0.9 above
        // the caster's head.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        return caster.position().add(0, caster.getBbHeight() + 0.9, 0)
                .add(side.scale(-1.3)).add(forward.scale(-0.5));
    }

    /** Point ahead of and above the body where bolts are spawned. */
    public Vec3 mouth() {
        return position().add(Vec3.directionFromRotation(0, getYRot()).scale(1.1)).add(0, 0.55, 0);
    }

    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");

    @Override
    protected RawAnimation animation() {
        return FLY;
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // owner is non-null here because the base tick discards the figure, before calling
        // serverTick, when the owner is null, dead or in another level.
        Vec3 perch = perch(owner);
        Vec3 now = position();
        // Closes 35% of the remaining gap each tick, so a 2-block lag shrinks by 0.7 blocks and
        // the wyvern trails smoothly.
        Vec3 to = now.add(perch.subtract(now).scale(0.35));
        moveTo(to.x, to.y, to.z, owner.getYHeadRot(), 0);

        // Keep slow falling on the caster while the wyvern is out.
        if (tickCount % 10 == 1) {
            // Lasts 25 ticks but is reapplied every 10 (ticks 1, 11, 21, ...), so it does not
            // lapse while the wyvern is out.
            owner.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 25, 0, false, false, true));
        }

        // Holds fire for the first four ticks and stops once the dissolve phase begins.
        if (tickCount > 4 && !ending() && tickCount % ColorConfig.WYVERN_INTERVAL.get() == 0) {
            shoot(level);
        }
    }

    private void shoot(ServerLevel level) {
        Vec3 aim = Utils.raycastForEntity(level, owner, 32, true).getLocation();
        Vec3 from = mouth();
        // Aim points within one block of the mouth are skipped, since normalising a near-zero
        // offset gives no usable direction.
        if (aim.distanceToSqr(from) < 1) {
            return;
        }

        CastPaint paint = CastPaint.roll(spell,owner, SpellRarity.LEGENDARY);
        look(paint.look());

        PaintBolt bolt = new PaintBolt(ColorRegistries.BOLT.get(), level);
        bolt.configure(owner, paint.color(), paint.potency(), paint.second(), paint.secondPotency(), damage, 0);
        bolt.white(paint.white());
        bolt.setPos(from);
        bolt.shoot(aim.subtract(from).normalize());
        bolt.setNoGravity(true);
        level.addFreshEntity(bolt);
        playSound(ColorRegistries.IMPACT_SOUND.get(), 0.6F, 1.6F);
    }
}
