/*
 * Storm Master spell, a long cast with a 30-tick cast time. launch passes the spell and an aim
 * point from CrushingMawSpell.aim to StormMaster.summon. It does not use rarity and rolls no
 * CastPaint here. The tooltip always shows damage at LEGENDARY rarity scaled by STORM_DAMAGE, with
 * a flat STORM_TICKS duration, so it reads the same at every spell level. Mobs cannot cast it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.StormMaster;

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
 * Storm Master: summons a storm master at the caster's aim. Long cast.
 */
public final class StormMasterSpell extends BaseColorSpell {

    public StormMasterSpell() {
        super("storm_master", 120, 400);
        // This is set after super, so it replaces the base constructor's cast time.
        castTime = 30;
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
        // The level must be a ServerLevel, or this cast throws.
        StormMaster.summon((ServerLevel) level, caster, this, CrushingMawSpell.aim(level, caster));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // spellLevel is never read here. Only the caster changes the shown damage.
        return List.of(
                Component.translatable("ui.torlania.storm.damage",
                        amount(damage(SpellRarity.LEGENDARY, caster)
                                * ColorConfig.STORM_DAMAGE.get(), 2)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ColorConfig.STORM_TICKS.get(), 1)));
    }
}
