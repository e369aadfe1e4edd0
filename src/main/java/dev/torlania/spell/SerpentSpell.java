/*
 * Three-Headed Serpent spell, a long cast with a 15-tick cast time. launch gives
 * PaintSerpent.summon the spell, the rarity and an aim point from CrushingMawSpell.aim. It does
 * not pass a rolled CastPaint or precomputed numbers. The spell defines damage as the base damage
 * scaled by SERPENT_DAMAGE, and a duration that grows with rarity. The tooltip evaluates both at
 * the spell level's rarity. Mobs cannot cast it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.PaintSerpent;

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
 * Three-Headed Serpent: summons a paint serpent at the caster's aim for a duration that grows with rarity.
 * Long cast.
 */
public final class SerpentSpell extends BaseColorSpell {

    public SerpentSpell() {
        super(null, "three_headed_serpent", 35, 80, 15);
        // This is assigned after super, so it takes precedence over any cast time the base
        // constructor sets.
        castTime = 15;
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
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.SERPENT_DAMAGE.get());
    }

    /**
     * For example, SERPENT_TICKS 100, SERPENT_TICKS_LEVEL 20 and rarity ordinal 3 give 100 + 60 =
     * 160 ticks. The value does not depend on the caster.
     */
    public int ticks(SpellRarity rarity) {
        return ColorConfig.SERPENT_TICKS.get() + ColorConfig.SERPENT_TICKS_LEVEL.get() * rarity.ordinal();
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        // launch needs a ServerLevel for this cast to succeed.
        PaintSerpent.summon((ServerLevel) level, caster, this, rarity, CrushingMawSpell.aim(level, caster));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        // The tooltip shows the serpent's damage per shot and its duration, both taken from this
        // spell level's rarity.
        return List.of(
                Component.translatable("ui.torlania.serpent.shot",
                        amount(damage(rarity, caster), 2)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ticks(rarity), 1)));
    }
}
