package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.MawHold;

import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Crushing Maw — a long cast that opens a maw at the aimed point (see {@link CrushingMaw});
 * its bite damages and paints everyone held inside.
 */
public final class CrushingMawSpell extends BaseColorSpell {

    /** How far the maw can be aimed. */
    public static final float RANGE = 16.0F;

    /** The bite's kind, named after the {@link ColorState} it takes. */
    public enum Kind {
        RED, GREEN, BLUE, BLACK, WHITE, YELLOW, CYAN, MAGENTA;

        /** Maps a color state onto the kind of the same name; anything else bites as red. */
        public static Kind of(ColorState state) {
            return switch (state) {
                case RED -> RED;
                case GREEN -> GREEN;
                case BLUE -> BLUE;
                case BLACK -> BLACK;
                case WHITE -> WHITE;
                case YELLOW -> YELLOW;
                case CYAN -> CYAN;
                case MAGENTA -> MAGENTA;
                // States with no kind of the same name bite as red.
                default -> RED;
            };
        }

        /** The color state the maw shows — the one with the same name. */
        public ColorState look() {
            // valueOf throws unless ColorState has a constant with this exact name, so every kind
            // needs one.
            return ColorState.valueOf(name());
        }

        /** The share of {@code color} in this kind: white takes a configured share of each, the rest only themselves. */
        public double share(BaseColor color) {
            // Every share is 1 or 0 except white's, which is MAW_WHITE for each color.
            return this == WHITE ? ColorConfig.MAW_WHITE.get()
                    : name().equals(color.name()) ? 1.0 : 0.0;
        }
    }

    /** Everything the maw carries from the cast to its bite. */
    public record Bite(Kind kind, BaseColor color, @Nullable BaseColor second, double potency,
                       double secondPotency, @Nullable WhitePaint white, float damage, float radius, int level) {

        public ColorState look() {
            return kind.look();
        }

        /** Pull strength, increased by blue. */
        public double pull() {
            // e.g. MAW_BLUE 0.5 with white's share 0.3 gives 1.15.
            return 1.0 + ColorConfig.MAW_BLUE.get() * kind.share(BaseColor.BLUE);
        }

        /** Whether the bite holds any blue. */
        public boolean swallows() {
            return kind.share(BaseColor.BLUE) > 0.0;
        }

        /** The second bite's damage as a share of the first, from red. */
        public double secondBite() {
            // 0 for kinds without red, so their second bite deals no damage.
            return ColorConfig.MAW_RED.get() * kind.share(BaseColor.RED);
        }

        /** Ticks of paint hold, from green. */
        public int hold() {
            // e.g. 60 ticks with white's share 0.3 gives 18; kinds without green give 0.
            return (int) Math.round(ColorConfig.MAW_GREEN_TICKS.get() * kind.share(BaseColor.GREEN));
        }
    }

    public CrushingMawSpell() {
        super(null, "crushing_maw", 40, 120, 20);
        // Cast time 20 ticks.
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

    /** Mobs do not cast this spell. */
    @Override
    public boolean mobCastable() {
        return false;
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.MAW_DAMAGE.get());
    }

    /** The maw's radius for this level, area-scaled and enlarged by blue. */
    public float radius(int level, LivingEntity caster, @Nullable Kind kind) {
        // Level clamped to 1..5 here; e.g. 3 + 0.5 * (3 - 1) = 4, and with area 1, MAW_BLUE 0.5
        // and full blue, 6.
        double base = ColorConfig.MAW_RADIUS.get()
                + ColorConfig.MAW_RADIUS_LEVEL.get() * (Math.clamp(level, 1, 5) - 1);
        return (float) (base * ColorRegistries.area(caster)
                * (1.0 + ColorConfig.MAW_BLUE.get() * (kind == null ? 0.0 : kind.share(BaseColor.BLUE))));
    }

    /** Builds the bite from the caster's paint: black first, then white, then the color and its optional second. */
    public Bite bite(LivingEntity caster, SpellRarity rarity) {
        BaseColor color = pick(caster);
        WhitePaint white = ColorStateManager.paintsBlack(caster) ? null : white(caster, rarity);
        // Black overrides everything; white rules out a second color.
        BaseColor second = white != null || ColorStateManager.paintsBlack(caster) ? null : second(caster, color);
        Kind kind = ColorStateManager.paintsBlack(caster) ? Kind.BLACK
                : white != null ? Kind.WHITE : Kind.of(ColorState.of(color, second));
        return bite(caster, rarity, kind, color, second, white);
    }

    /** Builds the bite from an explicit kind and paint. */
    public Bite bite(LivingEntity caster, SpellRarity rarity, Kind kind, BaseColor color,
                     @Nullable BaseColor second, @Nullable WhitePaint white) {
        int level = rarity.ordinal() + 1;
        return new Bite(kind, color, second, potency(color, rarity, caster),
                second == null ? 0.0 : potency(second, rarity, caster),
                white, damage(rarity, caster), radius(level, caster, kind), level);
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        // The cast to ServerLevel requires this to run on the server side.
        CrushingMaw.open((ServerLevel) level, caster, aim(level, caster), bite(caster, rarity));
    }

    /** The ground under the looked-at entity or point. */
    public static Vec3 aim(Level level, LivingEntity caster) {
        HitResult hit = Utils.raycastForEntity(level, caster, RANGE, true);
        // An entity target is aimed at its position, not where the ray met it.
        Vec3 at = hit instanceof EntityHitResult ehr ? ehr.getEntity().position() : hit.getLocation();
        return Utils.moveToRelativeGroundLevel(level, at, 4);
    }

    /**
     * The bite lands on every held body. The first bite damages and paints; the second
     * ({@code again}) only deals its share of the damage.
     */
    public static void bite(ServerLevel level, LivingEntity caster, Entity maw, Bite bite,
                            List<LivingEntity> held, boolean again) {
        CrushingMawSpell spell = ColorRegistries.MAW_SPELL.get();
        // The second bite deals damage times secondBite, e.g. 10 * 0.5 = 5.
        float damage = (float) (bite.damage() * (again ? bite.secondBite() : 1.0));
        float dealt = 0.0F;
        for (LivingEntity victim : held) {
            // Ignores invulnerability frames so every held body is hit.
            float before = victim.getHealth();
            DamageSources.applyDamage(victim, damage, spell.getDamageSource(maw, caster).setIFrames(0));
            // Counts only health lost, not absorption, and never below 0.
            dealt += Math.max(0.0F, before - victim.getHealth());
            if (again) {
                // The second bite skips painting, hold, execution, the yellow heal and the cyan
                // stick.
                continue;
            }
            // Bodies killed by this hit are not painted.
            if (victim.isAlive()) {
                // Locale.ROOT keeps lowercasing independent of the default locale.
                var stroke = ColorRegistries.spell(bite.color().name().toLowerCase(java.util.Locale.ROOT));
                // White bites whiten; other kinds paint their color and the optional second.
                if (bite.kind() == Kind.WHITE && bite.white() != null) {
                    ColorStateManager.whiten(victim, caster, spell, bite.color(), bite.white(), 1);
                } else {
                    ColorStateManager.paint(victim, caster, stroke, bite.color(), bite.potency(), 1);
                    if (bite.second() != null) {
                        ColorStateManager.paint(victim, caster, ColorRegistries.spell(bite.second().name().toLowerCase(java.util.Locale.ROOT)),
                                bite.second(), bite.secondPotency(), 1);
                    }
                }
                if (bite.hold() > 0) {
                    victim.addEffect(new MobEffectInstance(ColorRegistries.PAINT_HOLD, bite.hold(), 0, false, true, true), caster);
                }
                // Black executes non-immune targets below the configured health fraction.
                if (bite.kind() == Kind.BLACK && victim.isAlive() && !victim.getType().is(MasterpiecePortraitSpell.IMMUNE)
                        && victim.getHealth() < victim.getMaxHealth() * ColorConfig.MAW_BLACK.get()) {
                    // Sized past health plus absorption so the hit is meant to kill.
                    DamageSources.applyDamage(victim, victim.getHealth() + victim.getAbsorptionAmount() + 1000.0F,
                            spell.getDamageSource(maw, caster).setIFrames(0));
                }
            }
        }
        if (again) {
            return;
        }
        if (bite.kind() == Kind.YELLOW && dealt > 0.0F) {
            // Heals a share of the total health lost across all held bodies.
            caster.heal((float) (dealt * ColorConfig.MAW_YELLOW.get()));
        }
        if (bite.kind() == Kind.CYAN) {
            // Only bodies still alive after the bite are stuck.
            MawHold.stick(level, held.stream().filter(LivingEntity::isAlive).toList(), ColorConfig.MAW_CYAN_TICKS.get());
        }
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        return List.of(
                Component.translatable("ui.irons_spellbooks.aoe_damage", amount(damage(rarity, caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius",
                        amount(radius(spellLevel, caster, null), 1))
        );
    }
}
