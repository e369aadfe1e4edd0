/*
 * A long-cast spell that paints a PortraitEntity of a targeted creature. Before casting,
 * preCastTargetHelper looks for a target within RANGE that passes sits. On the server, cast tests
 * that target again, because it may have died or changed since the cast began. The portrait gets
 * the colour from pick, its potency, any white paint, a health and leash derived from the caster's
 * spell power, and a duration from PainterCurios. The tooltip shows the same leash, health and
 * duration values that cast passes to the portrait.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.server.PainterCurios;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Paints a portrait of a targeted creature.
 */
public final class MasterpiecePortraitSpell extends BaseColorSpell {

    public static final int RANGE = 32;

    /** Entity types that cannot be painted into a portrait. */
    public static final TagKey<EntityType<?>> IMMUNE =
            TagKey.create(Registries.ENTITY_TYPE, TorlaNia.id("portrait_immune"));

    public MasterpiecePortraitSpell() {
        // castTime is set after super, so this value replaces whatever the base constructor left.
        super("masterpiece_portrait", 90, 450);
        this.castTime = 30;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_LONG_CAST;
    }

    /** A valid sitter: alive, not the caster, not a portrait, not immune and not a friend. */
    public static boolean sits(LivingEntity caster, LivingEntity target) {
        // Portraits are excluded so a portrait cannot be painted into another portrait; entity
        // types in the IMMUNE tag are refused as well.
        return target != caster
                && target.isAlive()
                && !(target instanceof PortraitEntity)
                && !target.getType().is(IMMUNE)
                && !DamageSources.isFriendlyFireBetween(caster, target);
    }

    /**
     * Leash length shrinks as spell power grows. For example, with a leash setting of 16 and a
     * minimum of 4, power 2 gives 16 / 2 = 8, and power 8 gives 2, which is clamped up to 4.
     */
    public float leash(LivingEntity caster) {
        double longest = ColorConfig.PORTRAIT_LEASH.get();
        // The minimum is kept under the maximum so a misconfigured floor cannot exceed it.
        double shortest = Math.min(longest, ColorConfig.PORTRAIT_LEASH_MIN.get());
        // The 0.1 floor keeps a spell power of zero from dividing by zero. Any power below 1 gives
        // more than the longest leash, and the clamp brings it back down to the longest.
        double scaled = longest / Math.max(0.1, getSpellPower(1, caster));
        return (float) Mth.clamp(scaled, shortest, longest);
    }

    public float health(LivingEntity caster) {
        // Health scales with spell power and never drops below 1. For example, a setting of 40 at
        // power 1.5 gives 60, and power 0 gives 1.
        return (float) Math.max(1, ColorConfig.PORTRAIT_HEALTH.get() * getSpellPower(1, caster));
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        return Utils.preCastTargetHelper(level, caster, magicData, this, RANGE, 0.35f, true,
                target -> sits(caster, target));
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        // Nothing happens unless the pre-cast step stored a TargetEntityCastData in magicData.
        if (!(magicData != null
                && magicData.getAdditionalCastData() instanceof TargetEntityCastData targetData)) {
            return;
        }
        LivingEntity target = targetData.getTarget((ServerLevel) level);
        if (target == null || !sits(caster, target)) {
            return;
        }
        // The colour is picked once and used for both the portrait and its potency, so the two
        // always match.
        BaseColor color = pick(caster);
        PortraitEntity.paint((ServerLevel) level, caster, target, color,
                potency(color, rarity, caster), white(caster, rarity),
                health(caster), leash(caster), PainterCurios.portraitTicks(caster));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.torlania.portrait.leash", amount(leash(caster), 1)),
                Component.translatable("ui.irons_spellbooks.hp", amount(health(caster), 1)),
                Component.translatable("ui.irons_spellbooks.duration",
                        Utils.timeFromTicks(PainterCurios.portraitTicks(caster), 1))
        );
    }
}
