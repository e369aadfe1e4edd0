/*
 * Grants the caster an instant buff through ColorStateManager.carapace and builds the tooltip for
 * it. When the caster has white paint, the white amount scaled by the self share is passed.
 * Otherwise the picked color's potency is passed. The tooltip has two forms. A black-painting
 * caster sees blast damage and radius. Anyone else sees per-color buff values from the Carapace
 * helpers, followed by the buff duration.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.WhitePaint;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.Carapace;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Color Carapace — an instant self-buff in the caster's color. */
public final class ColorCarapaceSpell extends BaseColorSpell {

    public ColorCarapaceSpell() {
        super(null, "color_carapace", 20, 40, 5);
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
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        BaseColor color = pick(caster);
        // White paint is applied to the caster scaled by the self share.
        WhitePaint white = white(caster, rarity);
        if (white != null) {
            ColorStateManager.carapace(caster, this, color, white.scaled(ColorConfig.WHITE_SELF.get()));
        } else {
            ColorStateManager.carapace(caster, this, color, potency(color, rarity, caster));
        }
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        List<MutableComponent> info = new ArrayList<>();
        // The tooltip uses the remembered color, not a freshly picked one. It may be null, and
        // then every color-specific line is skipped.
        BaseColor color = remembered(caster);
        // Black shows blast damage and an area-scaled radius instead of buff numbers.
        if (ColorStateManager.paintsBlack(caster)) {
            if (color != null) {
                info.add(Component.translatable("ui.irons_spellbooks.aoe_damage",
                        amount(ColorStateManager.worth(color,
                                potency(color, getRarity(spellLevel), caster)) * ColorConfig.DAMAGE_SCALE.get(), 1)));
            }
            // For example, a blast radius of 4.0 with an area factor of 1.25 shows 5.0.
            info.add(Component.translatable("ui.irons_spellbooks.radius",
                    amount(ColorConfig.BLACK_BLAST_RADIUS.get() * ColorRegistries.area(caster), 1)));
            // The early return means the black tooltip never lists a duration.
            return info;
        }
        if (color != null) {
            double potency = potency(color, getRarity(spellLevel), caster);
            switch (color) {
                case RED -> info.add(Component.translatable("ui.torlania.carapace.thorns",
                        amount(Carapace.thorns(potency) * 100.0, 1)));
                case GREEN -> {
                    info.add(Component.translatable("ui.irons_spellbooks.damage_reduction",
                            amount(Carapace.resist(potency) * 100.0, 1)));
                    info.add(Component.translatable("ui.torlania.carapace.regen",
                            amount(Carapace.regen(potency), 2)));
                }
                case BLUE -> {
                    info.add(Component.translatable("ui.torlania.carapace.magic_resist",
                            amount(Carapace.magicResist(potency) * 100.0, 1)));
                    info.add(Component.translatable("ui.torlania.carapace.deflect",
                            amount(Carapace.deflect(potency) * 100.0, 1)));
                }
                // Any other color adds no buff lines, so only the duration follows.
                default -> { }
            }
        }
        info.add(Component.translatable("ui.irons_spellbooks.effect_length",
                Utils.timeFromTicks(ColorConfig.CARAPACE_DURATION.get(), 1)));
        return info;
    }
}
