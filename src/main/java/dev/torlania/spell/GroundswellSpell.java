/*
 * Groundswell spell. launch rolls one CastPaint for the cast and hands it to PaintWave.summon with
 * the scaled damage and the wave length. Damage is the base spell damage times WAVE_DAMAGE. The
 * length adds WAVE_LENGTH_LEVEL per rarity step to WAVE_LENGTH, then scales the sum by the
 * caster's area factor. The tooltip reuses both methods, so it matches the cast. Mobs cannot cast
 * it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.PaintWave;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Groundswell: a wave of rolled paint that rolls out from the caster and hits everything in its path.
 */
public final class GroundswellSpell extends BaseColorSpell {

    public GroundswellSpell() {
        super(null, "groundswell", 18, 45, 10);
    }

    @Override
    public boolean mobCastable() {
        return false;
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.WAVE_DAMAGE.get());
    }

    /**
     * For example, WAVE_LENGTH 8, WAVE_LENGTH_LEVEL 2, rarity ordinal 3 and area 1.5 give (8 + 6)
     * × 1.5 = 21.
     */
    public double length(SpellRarity rarity, LivingEntity caster) {
        return (ColorConfig.WAVE_LENGTH.get() + ColorConfig.WAVE_LENGTH_LEVEL.get() * rarity.ordinal())
                * ColorRegistries.area(caster);
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        PaintWave.summon((ServerLevel) level, caster, CastPaint.roll(this, caster, rarity),
                damage(rarity, caster), length(rarity, caster));
    }

    /**
     * The caster passed in feeds both damage and area, so the tooltip tracks that caster's own
     * modifiers.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        amount(damage(rarity, caster), 2)),
                Component.translatable("ui.torlania.wave.length",
                        amount(length(rarity, caster), 1)));
    }
}
