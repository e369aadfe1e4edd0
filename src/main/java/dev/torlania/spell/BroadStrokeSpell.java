/*
 * Builds a paint arc projectile when cast and describes its numbers in the spell tooltip. launch
 * picks the caster's color and asks for white paint. It looks for a second color only when there
 * is no white paint. It then configures the arc with potencies, damage and the area-scaled radius,
 * places it in front of the eyes and fires it straight along the look vector. getUniqueInfo calls
 * the same damage and radius methods, so the tooltip matches what a cast carries.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.PaintArc;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Broad Stroke — launches a paint arc along the look direction that splashes an area
 * (scaled radius + damage) in the caster's color.
 */
public final class BroadStrokeSpell extends BaseColorSpell {

    public BroadStrokeSpell() {
        super(null, "broad_stroke", 8, 30, 3);
    }

    /** The configured splash radius (no area scaling). */
    public static float radius() {
        return (float) ColorConfig.BROAD_RADIUS.get().doubleValue();
    }

    /** The effective radius (area-scaled). */
    public static float radius(LivingEntity caster) {
        // For example, a configured radius of 3.0 with an area factor of 1.5 gives 4.5.
        return (float) (radius() * ColorRegistries.area(caster));
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.BROAD_DAMAGE.get());
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        BaseColor color = pick(caster);

        PaintArc arc = new PaintArc(ColorRegistries.ARC.get(), level);
        WhitePaint white = white(caster, rarity);
        BaseColor second = (white != null) ? null : second(caster, color);
        // The second potency is 0 whenever there is no second color, so potency is never computed
        // for an absent color.
        arc.configure(caster, color, potency(color, rarity, caster),
                second, (second == null) ? 0 : potency(second, rarity, caster),
                damage(rarity, caster), radius(caster));
        // With white paint there is no second color; otherwise a second color may be added.
        arc.white(white);
        // Starts 0.6 blocks along the look vector, then lowers the arc by half its bounding-box
        // height so its centre sits on the eye line.
        arc.setPos(caster.getEyePosition().add(caster.getLookAngle().scale(0.6))
                .subtract(0.0, arc.getBbHeight() * 0.5, 0.0));
        arc.shoot(caster.getLookAngle());
        arc.setNoGravity(true); // flies straight
        level.addFreshEntity(arc);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Duration comes straight from ColorConfig.DURATION in ticks; unlike damage and radius, it
        // is not scaled by level or caster.
        return List.of(
                Component.translatable("ui.irons_spellbooks.aoe_damage",
                        amount(damage(getRarity(spellLevel), caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius",
                        amount(radius(caster), 1)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ColorConfig.DURATION.get(), 1)));
    }
}
