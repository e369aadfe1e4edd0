/*
 * Summons a three-column paint storm at a chosen point and drives it on the server until it fades.
 * summon stores the spell and damage, and writes the black flag and column radius into synced data
 * so clients can read them through black() and radius(). tornado places each column 120 degrees
 * apart on that radius, turning with age. Each server tick before the dissolve phase, every column
 * drags nearby foes inward, upward and around it, and every tenth tick paints the foes close to
 * its core with that column's base colour.
 */
package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.CastPaint;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * A storm of three tornado columns, one per base colour, circling the
 * summon point. The columns pull foes in and lift them, and paint those
 * near their cores.
 */
public final class StormMaster extends PaintedFigure {

    /**
     * Horizontal distance from a column within which foes are pulled.
     */
    public static final double PULL = 3;
    /**
     * Horizontal distance from a column within which foes are painted on strike ticks.
     */
    public static final double CORE = 1.6;
    /**
     * Height above the storm's own base below which pulled foes are still lifted.
     */
    public static final double CEILING = 4;
    private static final EntityDataAccessor<Boolean> BLACK = SynchedEntityData.defineId(StormMaster.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(StormMaster.class, EntityDataSerializers.FLOAT);
    private BaseColorSpell spell;
    private float damage;

    public StormMaster(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(BLACK, false);
        b.define(RADIUS, 4.0F);
    }

    public static StormMaster summon(ServerLevel level, LivingEntity caster, BaseColorSpell spell, Vec3 at) {
        StormMaster storm = new StormMaster(ColorRegistries.STORM.get(), level);
        storm.owner = caster;
        storm.spell = spell;
        storm.damage = (float) (spell.damage(SpellRarity.LEGENDARY, caster) * ColorConfig.STORM_DAMAGE.get());
        storm.lifetime(ColorConfig.STORM_TICKS.get());
        // Whether the caster paints black is captured once, at summon time.
        storm.entityData.set(BLACK, ColorStateManager.paintsBlack(caster));
        // The radius is the configured value times the caster's area multiplier, fixed for the
        // storm's whole life.
        storm.entityData.set(RADIUS, (float) (ColorConfig.STORM_RADIUS.get() * ColorRegistries.area(caster)));
        storm.look(CastPaint.roll(spell, caster, SpellRarity.LEGENDARY).look());
        storm.moveTo(at.x, at.y, at.z, caster.getYRot() + 180, 0);

        level.addFreshEntity(storm);
        BlockPaint.splash(level, at.add(0, 0.1, 0), new Vec3(0, 1, 0), 3.0F, storm.look());
        storm.playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 0.5F);
        return storm;
    }

    public boolean black() {
        return entityData.get(BLACK);
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    /** Position of a column: evenly spaced around the centre, rotating with age. */
    public Vec3 tornado(int index, float age) {
        // Columns sit at 0, 120 and 240 degrees and advance 0.025 radians per tick, one revolution
        // about every 251 ticks; at age 0, index 1 with radius 4 sits at about (-2, 0, 3.46) from
        // the centre.
        double angle = age * 0.025 + index * Math.PI * 2 / 3;
        return position().add(Math.cos(angle) * radius(), 0, Math.sin(angle) * radius());
    }

    /** Rises out of the ground once, then loops idle. */
    private static final RawAnimation RISE = RawAnimation.begin().thenPlay("rise").thenLoop("idle");

    @Override
    protected RawAnimation animation() {
        return RISE;
    }

    @Override
    protected void dissolve(ServerLevel level) {
        burst(level, look(), position().add(0, 3.5, 0), 3.5F);
        for (int i = 0; i < 3; i++) {
            // Each column bursts black if the caster painted black at summon time, otherwise with
            // the state at ordinal 1, 2 or 4 for columns 0, 1 and 2.
            ColorState flavour = black() ? ColorState.BLACK : ColorState.values()[1 << i];
            burst(level, flavour, tornado(i, tickCount).add(0, 2, 0), 2.0F);
        }
    }

    @Override
    protected void serverTick(ServerLevel level) {
        if (ending()) {
            // No pulling or painting while the storm fades.
            return;
        }
        // One paint per column is made only on strike ticks and is shared by every foe that column
        // hits this tick.
        boolean strike = tickCount % 10 == 0;
        for (int i = 0; i < 3; i++) {
            Vec3 axis = tornado(i, tickCount);
            CastPaint paint = strike ? CastPaint.plain(spell, owner, SpellRarity.LEGENDARY, BaseColor.values()[i]) : null;

            // Box around the column's pull radius, reaching from just below it upward.
            AABB strip = new AABB(axis, axis)
                    .inflate(PULL, 0, PULL)
                    .expandTowards(0, 6, 0)
                    .move(0, -1, 0);

            // The box is 6 wide and spans from one block below the column to five above, so its
            // corners reach past PULL; the distance check below trims it to a circle.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, strip, this::foe)) {
                double dx = axis.x - e.getX();
                double dz = axis.z - e.getZ();
                double distance = Math.hypot(dx, dz);
                if (distance > PULL) {
                    continue;
                }

                // Pull toward the column, lift up to the ceiling and swirl around it.
                if (!e.getType().is(MasterpiecePortraitSpell.IMMUNE)) {
                    Vec3 v = e.getDeltaMovement();
                    // Inward speed is 0.35 per block of distance, capped at 0.3: at 2 blocks it
                    // caps at 0.3, at 0.5 blocks it is 0.175, and inside 0.2 blocks it drops to
                    // zero so only the swirl acts.
                    double in = distance > 0.2 ? Math.min(0.3, distance * 0.35) / distance : 0;
                    double lift = e.getY() - getY() < CEILING ? 0.22 : 0;
                    double swirl = 0.05;
                    // Halves the existing horizontal speed, then adds the inward pull and a swirl
                    // perpendicular to the offset of 0.05 per block of distance; taking the larger
                    // vertical value keeps upward motion but cancels falling while below the
                    // ceiling.
                    e.setDeltaMovement(v.x * 0.5 + dx * in - dz * swirl,
                            Math.max(v.y, lift),
                            v.z * 0.5 + dz * in + dx * swirl);
                    // Clearing fall distance keeps the lift from building up fall damage, and
                    // hurtMarked makes the server send the new velocity to the client.
                    e.fallDistance = 0;
                    e.hurtMarked = true;
                }
                // Immune entities are not moved but can still be painted, and a foe within CORE of
                // two columns can be painted by each.
                if (paint != null && distance <= CORE) {
                    paint.hit(e, owner, this, ColorRegistries.STORM_SPELL.get(), damage);
                }
            }
        }
    }
}
