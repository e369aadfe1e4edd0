package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drains the colours from a targeted creature: the caster gains a buff for each drained
 * colour and regains mana.
 */
public final class DesaturationSpell extends BaseColorSpell {

    /** The casting reach (blocks). */
    public static final int RANGE = 32;

    /** Per-level buff strength shown in the tooltip, as a fraction. */
    public static final double MELEE = 0.08;
    /**
     * Per-level fractions for the green and blue buffs, shown only in the tooltip. At level 3 the
     * speed line reads 15 and the spell power line reads 15.
     */
    public static final double SPEED = 0.05;
    public static final double SPELL_POWER = 0.05;

    public DesaturationSpell() {
        super(null, "desaturation", 20, 180, 0);
    }

    /** A living, coloured creature that is not the caster, not a portrait and not a friend. */
    public static boolean drainable(LivingEntity caster, LivingEntity target) {
        return target != caster
                && target.isAlive()
                && !(target instanceof PortraitEntity)
                && !ColorStateManager.isGray(target)
                && !DamageSources.isFriendlyFireBetween(caster, target);
    }

    /** The effect that grants a drained colour's benefit to the caster. */
    public static Holder<MobEffect> buff(BaseColor color) {
        // This switch expression has no default, so adding a BaseColor constant stops it compiling
        // until the constant is mapped here.
        return switch (color) {
            case RED -> ColorRegistries.CRIMSON_FURY;
            case GREEN -> ColorRegistries.VERDANT_STRIDE;
            case BLUE -> ColorRegistries.AZURE_CLARITY;
        };
    }

    /** The caster's mana refund; scaled by the painted multiplier when colours were drained. */
    public static int mana(int level, boolean painted) {
        // The level is clamped to 1..5 so the refund stops growing past level 5. With a base of
        // 10, 5 per level and level 3, the refund is 25. A painted multiplier of 1.5 gives 37.5,
        // which rounds to 38.
        int whole = ColorConfig.DRAIN_MANA.get()
                + ColorConfig.DRAIN_MANA_LEVEL.get() * Math.clamp(level, 1, 5);
        return painted
                ? (int) Math.round(whole * ColorConfig.DRAIN_PAINTED.get())
                : whole;
    }

    /** The server re-validates the target in {@link #cast}. */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        return Utils.preCastTargetHelper(level, caster, magicData, this, RANGE, 0.35f, true,
                target -> drainable(caster, target));
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        // Without entity target data from the pre-cast step, the cast does nothing.
        if (!(magicData != null
                && magicData.getAdditionalCastData() instanceof TargetEntityCastData targetData)) {
            return;
        }
        LivingEntity target = targetData.getTarget((ServerLevel) level);
        // The target is checked again because it may have died, turned gray or become friendly
        // since targeting.
        if (target == null || !drainable(caster, target)) {
            return;
        }
        drain(caster, target, rarity, magicData);
    }

    /** Desaturates the target, buffs the caster for each drained colour, refunds mana and
     *  returns the drained colours. */
    public Set<BaseColor> drain(LivingEntity caster, LivingEntity target, SpellRarity rarity, MagicData magicData) {
        // Desaturation runs first because the refund depends on whether any colour was drained. An
        // empty set gives no buffs and the unpainted refund.
        Set<BaseColor> drawn = ColorStateManager.desaturate(target);
        // The first rarity is level 1. The amplifier is level - 1, so that rarity grants amplifier
        // 0.
        int level = rarity.ordinal() + 1;
        for (BaseColor color : drawn) {
            caster.addEffect(new MobEffectInstance(buff(color), ColorConfig.DRAIN_BUFF_TICKS.get(),
                    level - 1, false, false, true));
        }
        if (magicData != null) {
            // Capped at the caster's max mana attribute; without that attribute the refund is uncapped.
            double max = caster.getAttributes().hasAttribute(AttributeRegistry.MAX_MANA)
                    ? caster.getAttributeValue(AttributeRegistry.MAX_MANA)
                    : Double.MAX_VALUE;
            // The refund adds to the current mana and is clamped to max, never past it.
            magicData.setMana((float) Math.min(max, magicData.getMana() + mana(level, !drawn.isEmpty())));
            if (caster instanceof ServerPlayer player) {
                // Only players get the packet, so their mana display shows the refund.
                PacketDistributor.sendToPlayer(player, new SyncManaPacket(magicData));
            }
        }
        return drawn;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Clamped like mana() so the tooltip matches what a cast refunds.
        int level = Math.clamp(spellLevel, 1, 5);
        return List.of(
                Component.translatable("ui.torlania.drain.mana",
                        mana(level, false), mana(level, true)),
                Component.translatable("ui.torlania.drain.red", amount(MELEE * level * 100, 0)),
                Component.translatable("ui.torlania.drain.green", amount(SPEED * level * 100, 0)),
                Component.translatable("ui.torlania.drain.blue", amount(SPELL_POWER * level * 100, 0)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(ColorConfig.DRAIN_BUFF_TICKS.get(), 1))
        );
    }
}
