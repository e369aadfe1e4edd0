package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The paint a paint spell actually throws, resolved for one cast: one palette roll shared by everything the
 * cast produces. A multicolor cast adds a second rolled color ({@link #second}), each with its own potency.
 * The white/black cycle paints whole and ignores any second color.
 */
public record CastPaint(BaseColor color, @Nullable BaseColor second, double potency, double secondPotency,
                        @Nullable WhitePaint white, boolean black) {

    /**
     * Rolls one cast's paint. A black-painting caster gets no white cycle and no second color; a
     * white cycle also suppresses the second color.
     */
    public static CastPaint roll(BaseColorSpell spell, LivingEntity caster, SpellRarity rarity) {
        BaseColor color = BaseColorSpell.pick(caster);
        boolean black = ColorStateManager.paintsBlack(caster);
        WhitePaint white = black ? null : spell.white(caster, rarity);
        BaseColor second = white == null && !black ? BaseColorSpell.second(caster, color) : null;
        // The rolled base color is recorded as the last color even when black or white overrides
        // the look.
        caster.setData(ColorRegistries.LAST_COLOR, color.ordinal());
        return of(spell, caster, rarity, color, second, white, black);
    }

    /** A single-color paint with no second color and no white cycle; black still follows the caster. */
    public static CastPaint plain(BaseColorSpell spell, LivingEntity caster, SpellRarity rarity, BaseColor color) {
        return of(spell, caster, rarity, color, null, null, ColorStateManager.paintsBlack(caster));
    }

    public static CastPaint of(BaseColorSpell spell, LivingEntity caster, SpellRarity rarity, BaseColor color,
                               @Nullable BaseColor second, @Nullable WhitePaint white, boolean black) {
        // Without a second color, secondPotency is 0, so it only means something when second is
        // non-null.
        return new CastPaint(color, second, spell.potency(color, rarity, caster),
                second == null ? 0 : spell.potency(second, rarity, caster), white, black);
    }

    /** The projectile's look: black or white when the paint is a cycled one, else the rolled paint(s). */
    public ColorState look() {
        // Black is checked before white. roll() never sets both, but if of() is handed both, black
        // wins.
        if (black) return ColorState.BLACK;
        if (white != null) return ColorState.WHITE;
        return ColorState.of(color, second);
    }

    /**
     * How much of this paint counts as base. Black gives 0 and the white cycle gives the
     * RILL_WHITE config value. Otherwise it is 1 if base is either rolled color, else 0; for
     * example, RED+BLUE gives 1 for BLUE and 0 for GREEN.
     */
    public double share(BaseColor base) {
        if (black) return 0;
        if (white != null) return ColorConfig.RILL_WHITE.get();
        return (color == base || second == base) ? 1 : 0;
    }

    /** Deliver one hit: the white cycle or one/two rolled colors, each tracing to {@code source}. */
    public void hit(LivingEntity target, Entity caster, Entity source, AbstractSpell spell, float damage) {
        if (white != null) {
            // The white path takes the rolled color but never the second color.
            ColorStateManager.hitWhite(target, caster, source, spell, color, white, damage, 1);
        } else {
            ColorStateManager.hit(target, caster, source, spell, color, potency, damage, 1, second, secondPotency);
        }
    }

    /** Layer the paint onto a mob without striking it: one layer, or both rolled colors. */
    public void paint(LivingEntity target, Entity caster, AbstractSpell spell) {
        if (white != null) {
            ColorStateManager.whiten(target, caster, spell, color, white, 1);
        } else {
            ColorStateManager.paint(target, caster, spell, color, potency, 1);
            if (second != null) {
                ColorStateManager.paint(target, caster, spell, second, secondPotency, 1);
            }
        }
    }
}
