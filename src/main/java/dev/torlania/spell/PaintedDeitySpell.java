/*
 * Painted Deity spell, marked defensive and cast with the self-cast animation. launch rolls one
 * CastPaint and passes it to PaintedDeity.summon with a duration in ticks. The duration grows
 * linearly with rarity: DEITY_TICKS plus DEITY_TICKS_LEVEL per rarity step. The tooltip shows that
 * duration and the configured radius. Mobs cannot cast it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.PaintedDeity;

import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Painted Deity: summons a painted deity carrying the rolled paint for a duration that grows with rarity.
 * Defensive, self-cast.
 */
public final class PaintedDeitySpell extends BaseColorSpell {

    public PaintedDeitySpell() {
        super(null, "painted_deity", 40, 60, 10);
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.SELF_CAST_ANIMATION;
    }

    @Override
    public boolean defensive() {
        return true;
    }

    @Override
    public boolean mobCastable() {
        return false;
    }

    /**
     * For example, DEITY_TICKS 200, DEITY_TICKS_LEVEL 40 and rarity ordinal 4 give 200 + 160 = 360
     * ticks. The caster does not affect the result.
     */
    public int ticks(SpellRarity rarity) {
        return ColorConfig.DEITY_TICKS.get() + ColorConfig.DEITY_TICKS_LEVEL.get() * rarity.ordinal();
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        PaintedDeity.summon((ServerLevel) level, caster, CastPaint.roll(this, caster, rarity), ticks(rarity));
    }

    /**
     * The radius comes straight from DEITY_RADIUS, so unlike Giant Fist's radius it does not
     * change with rarity or with the caster's area factor.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ticks(getRarity(spellLevel)), 1)),
                Component.translatable("ui.irons_spellbooks.radius",
                        amount(ColorConfig.DEITY_RADIUS.get(), 1)));
    }
}
