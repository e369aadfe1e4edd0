// Stand-in for the spell mod's AbstractSpellCastingMob: a mob with its own magic data that casts spells (instant, long and continuous).
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class AbstractSpellCastingMob extends PathfinderMob implements GeoEntity {
    private final MagicData magicData = new MagicData(true);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private AbstractSpell castingSpell;

    protected AbstractSpellCastingMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public MagicData getMagicData() {
        return magicData;
    }

    public boolean isCasting() {
        return magicData.isCasting();
    }

    @Nullable
    public AbstractSpell getCastingSpell() {
        return castingSpell;
    }

    /**
     * Starts a cast (server only, one at a time) if the spell's pre-cast check passes: an instant
     * spell goes off at once, a long one after its cast time, a continuous one at once and then every
     * 10 ticks until its time runs out.
     */
    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        if (level().isClientSide || isCasting()) {
            return;
        }
        if (getTarget() != null) {
            forceLookAtTarget(getTarget());
        }
        if (!spell.checkPreCastConditions(level(), spellLevel, this, magicData)) {
            return;
        }
        int duration = spell.getEffectiveCastTime(spellLevel, this);
        castingSpell = spell;
        magicData.initiateCast(spell, spellLevel, duration, CastSource.MOB, SpellSelectionManager.MAINHAND);
        if (spell.getCastType() == CastType.INSTANT || duration <= 0) {
            spell.onCast(level(), spellLevel, this, CastSource.MOB, magicData);
            finishCast();
        } else if (spell.getCastType() == CastType.CONTINUOUS) {
            spell.onCast(level(), spellLevel, this, CastSource.MOB, magicData);
        }
    }

    /** Turns straight at the target's eyes at once, so a cast along the look is aimed at it. */
    public void forceLookAtTarget(Entity target) {
        Vec3 to = target.getEyePosition().subtract(getEyePosition());
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(to.y, horizontal) * Mth.RAD_TO_DEG);
        setYRot(yaw);
        setYHeadRot(yaw);
        setXRot(pitch);
    }

    /** Stops the cast in progress without its effect. */
    public void cancelCast() {
        if (isCasting()) {
            finishCast();
        }
    }

    private void finishCast() {
        castingSpell = null;
        magicData.resetCastingState();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !isCasting()) {
            return;
        }
        AbstractSpell spell = castingSpell;
        if (spell == null || !isAlive()) {
            finishCast();
            return;
        }
        magicData.handleCastDuration();
        int left = magicData.getCastDurationRemaining();
        int spellLevel = magicData.getCastingSpellLevel();
        if (spell.getCastType() == CastType.CONTINUOUS && left > 0 && left % 10 == 0) {
            spell.onCast(level(), spellLevel, this, CastSource.MOB, magicData);
        }
        if (left <= 0) {
            if (spell.getCastType() == CastType.LONG) {
                spell.onCast(level(), spellLevel, this, CastSource.MOB, magicData);
            }
            finishCast();
        }
    }

    // Animation playback is not modelled: no controllers.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
