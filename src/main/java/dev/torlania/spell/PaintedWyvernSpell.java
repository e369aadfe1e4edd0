/*
 * Painted Wyvern spell, a long cast with a 20-tick cast time. launch passes the spell itself to
 * PaintedWyvern.summon. It rolls no CastPaint here and does not use rarity. The tooltip computes
 * shot damage at LEGENDARY rarity scaled by WYVERN_DAMAGE, with a fixed WYVERN_TICKS duration, so
 * the numbers are the same at every spell level. Mobs cannot cast it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.PaintedWyvern;

import io.redspace.ironsspellbooks.api.spells.CastType;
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
 * Painted Wyvern: summons a painted wyvern that fights for the caster. Long cast.
 */
public final class PaintedWyvernSpell extends BaseColorSpell {

    public PaintedWyvernSpell() {
        super("painted_wyvern", 90, 300);
        // This is set after super, so it replaces whatever cast time the base constructor leaves.
        castTime = 20;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_LONG_CAST;
    }

    @Override
    public boolean mobCastable() {
        return false;
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        PaintedWyvern.summon((ServerLevel) level, caster, this);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // spellLevel is never read: the shot damage always uses LEGENDARY rarity, and the duration
        // uses the flat WYVERN_TICKS config.
        return List.of(
                Component.translatable("ui.torlania.wyvern.shot",
                        amount(damage(SpellRarity.LEGENDARY, caster)
                                * ColorConfig.WYVERN_DAMAGE.get(), 2)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ColorConfig.WYVERN_TICKS.get(), 1)));
    }
}
