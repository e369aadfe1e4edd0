package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.spell.CastPaint;
import dev.torlania.spell.GroundswellSpell;

import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * A wave of color that rolls along the ground ahead of the caster, hitting each foe in it once and painting
 * the ground it passes (it never flies: it snaps to the ground level each tick). RED = more damage,
 * BLUE = carries foes along, GREEN = lifts them higher.
 */
public final class PaintWave extends PaintedFigure {
    /**
     * Blocks moved per tick.
     */
    public static final double SPEED = 0.8;
    /** Half the crest width in blocks. */
    public static final double HALF_WIDTH = 1.5;

    private CastPaint paint;
    private float damage;
    /**
     * Holds every unit struck for the wave's whole life, so each one is hit only once.
     */
    private final Set<LivingEntity> struck = new HashSet<>();

    public PaintWave(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static PaintWave summon(ServerLevel level, LivingEntity caster, CastPaint paint, float damage, double length) {
        var wave = new PaintWave(ColorRegistries.WAVE.get(), level);
        wave.owner = caster;
        wave.paint = paint;
        wave.damage = damage;
        wave.look(paint.look());
        // Example: length 16 gives ceil(20) + 14 = 34 ticks.
        wave.lifetime((int) Math.ceil(length / SPEED) + 14); // travel time plus a margin
        Vec3 forward = Vec3.directionFromRotation(0, caster.getYRot());
        // The wave starts one block ahead of the caster, snapped to the ground.
        Vec3 at = Utils.moveToRelativeGroundLevel(level, caster.position().add(forward.scale(1.0)), 2);
        wave.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        level.addFreshEntity(wave);
        wave.playSound(ColorRegistries.IMPACT_SOUND.get(), 1.6f, 0.6f);
        return wave;
    }

    private static final RawAnimation ROLL = RawAnimation.begin().thenLoop("roll");

    @Override
    protected RawAnimation animation() {
        return ROLL;
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (ending()) return;
        Vec3 forward = Vec3.directionFromRotation(0, getYRot());
        // Moves SPEED along the yaw, then snaps to ground level, so slopes are followed.
        Vec3 next = Utils.moveToRelativeGroundLevel(level, position().add(forward.scale(SPEED)), 2);
        setPos(next.x, next.y, next.z);
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        // The crest spans the full width, a little ahead of and behind the wave.
        AABB crest = new AABB(
                position().add(side.scale(HALF_WIDTH)).subtract(forward.scale(0.6)),
                position().subtract(side.scale(HALF_WIDTH)).add(forward.scale(0.6)).add(0, 2, 0));
        GroundswellSpell spell = ColorRegistries.WAVE_SPELL.get();
        // The box is axis-aligned from two corners. It is 3 wide, 1.2 deep and 2 high only when
        // facing along an axis, and larger at diagonal yaws.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, crest.inflate(0.3), this::foe)) {
            if (!struck.add(target)) continue; // each unit is rolled over once
            // The RED factor here is a fixed 0.3, not a config value. Full red share gives 1.3
            // times damage.
            paint.hit(target, owner, this, spell,
                    (float) (damage * (1 + 0.3 * paint.share(BaseColor.RED))));
            if (!target.isAlive()) continue;
            Vec3 v = target.getDeltaMovement();
            // BLUE carries them along, GREEN raises the lift.
            double lift = ColorConfig.WAVE_LIFT.get() * (1 + 0.5 * paint.share(BaseColor.GREEN));
            // Full BLUE share adds the whole SPEED of 0.8 to the target's horizontal motion.
            Vec3 carry = forward.scale(SPEED * paint.share(BaseColor.BLUE));
            target.setDeltaMovement(v.x + carry.x, Math.max(v.y, lift), v.z + carry.z);
            target.hurtMarked = true;
        }
        // Paint the ground the wave rolls over, every other tick.
        if (tickCount % 2 == 0)
            BlockPaint.splash(level, position().add(0, 0.1, 0), new Vec3(0, 1, 0), 1.4f, look());
    }
}
