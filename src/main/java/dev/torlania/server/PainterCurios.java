package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Event handlers and helpers for the painter trinkets, all read through the Curios slots.
 */
@EventBusSubscriber(modid = "torlania")
public final class PainterCurios {

    /** Whether the entity wears the trinket in a curio slot. */
    public static boolean worn(LivingEntity entity, Item trinket) {
        // False for a null entity or one without a Curios inventory, so callers need no null
        // check.
        return entity != null && CuriosApi.getCuriosInventory(entity)
            .map(curios -> curios.isEquipped(trinket)).orElse(false);
    }

    /** Whether the painter wears a travel easel. */
    public static boolean easel(LivingEntity painter) {
        return worn(painter, ColorItems.TRAVEL_EASEL.get());
    }

    /** The portrait's lifetime, scaled when the easel is worn. */
    public static int portraitTicks(LivingEntity painter) {
        int ticks = ColorConfig.PORTRAIT_TICKS.get();
        // Rounded to the nearest tick: 200 ticks with a 1.5 multiplier gives 300.
        return easel(painter) ? (int) Math.round(ticks * ColorConfig.EASEL_DURATION.get()) : ticks;
    }

    /** How many portraits the painter may keep: the configured count with the easel, else one. */
    public static int portraits(LivingEntity painter) {
        // Without the easel the limit is always one.
        return easel(painter) ? ColorConfig.EASEL_PORTRAITS.get() : 1;
    }

    /** With the easel worn the masterpiece's cooldown is scaled. */
    @SubscribeEvent
    public static void portraitCooldown(SpellCooldownAddedEvent.Pre event) {
        if (event.getSpell() != ColorRegistries.PORTRAIT_SPELL.get() || !easel(event.getEntity()))
            return;
        // Rounded, then floored at one tick, so a multiplier near zero still leaves a cooldown:
        // 100 ticks at 0.5 gives 50, and 1 tick at 0.1 gives 1.
        event.setEffectiveCooldown(Math.max(1, (int) Math.round(
            event.getEffectiveCooldown() * ColorConfig.EASEL_COOLDOWN.get())));
    }

    /** Spell damage from an Abyssal Eye wearer hits painted targets harder. */
    @SubscribeEvent
    public static void abyss(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Server side only, and only spell damage whose causing entity is a living attacker other
        // than the target itself.
        if (target.level().isClientSide || !(event.getSource() instanceof SpellDamageSource)
            || !(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == target
            || !painted(target) || !worn(attacker, ColorItems.ABYSSAL_EYE.get())) return;
        // ABYSS_DAMAGE is a bonus fraction on top of the hit: 0.25 turns 8 damage into 10.
        event.setAmount((float) (event.getAmount() * (1 + ColorConfig.ABYSS_DAMAGE.get())));
    }

    /** Whether the entity carries paint that is still visible. */
    public static boolean painted(LivingEntity target) {
        if (!target.hasData(ColorRegistries.COLORS)) return false;
        ColorData d = target.getData(ColorRegistries.COLORS);
        // Paint counts only while both hold, so a set color past its visibleUntil time is ignored.
        return d.display() != ColorState.NONE && d.visibleUntil() > target.level().getGameTime();
    }

    /** Battle brushes: some melee blows also paint the target with a stroke of the attacker's
     *  remembered color, or white paint when the attacker's white chance rolls. */
    @SubscribeEvent
    public static void brushes(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // Skips zero damage, and hits whose direct entity is not also the causing entity.
        if (!(target.level() instanceof ServerLevel)
            || event.getNewDamage() <= 0F
            || !(source.getDirectEntity() instanceof LivingEntity attacker)
            || source.getEntity() != attacker || attacker == target) return;
        // Only plain melee damage types trigger, so spell damage never paints through the brushes.
        if (!source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)) return;
        if (!worn(attacker, ColorItems.BATTLE_BRUSHES.get())
            || attacker.getRandom().nextDouble() >= ColorConfig.BRUSHES_CHANCE.get()) return;

        BaseColor color = BaseColorSpell.remembered(attacker);
        // With no remembered color, a random base color is used.
        if (color == null) color = BaseColor.values()[attacker.getRandom().nextInt(BaseColor.values().length)];
        // The stroke is looked up by the lower-cased color name and cast to BaseColorSpell.
        // Locale.ROOT keeps lower-casing the same in every locale.
        BaseColorSpell stroke = (BaseColorSpell) ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT));
        double white = ColorRegistries.whiteChance(attacker);
        // A black painter never rolls white. Otherwise the white roll wins over the normal stroke,
        // both at common rarity.
        if (!ColorStateManager.paintsBlack(attacker) && white > 0
            && attacker.getRandom().nextDouble() < white)
            ColorStateManager.whiten(target, attacker, stroke, color,
                stroke.whitePaint(SpellRarity.COMMON, attacker), 1);
        else
            ColorStateManager.paint(target, attacker, stroke, color,
                stroke.potency(color, SpellRarity.COMMON, attacker), 1);
    }

    /** The Tormented Canvas: below the health threshold a decoy portrait of the remembered
     *  color appears behind the wearer; players then get the item's cooldown. */
    @SubscribeEvent
    public static void canvas(LivingDamageEvent.Post event) {
        LivingEntity wearer = event.getEntity();
        if (!(wearer.level() instanceof ServerLevel level) || !wearer.isAlive()
            || event.getNewDamage() <= 0F) return;
        // Fires only below the fraction of max health: a threshold of 0.3 at 20 max health
        // triggers below 6.
        if (wearer.getHealth() >= wearer.getMaxHealth() * ColorConfig.CANVAS_THRESHOLD.get()
            || !worn(wearer, ColorItems.TORMENTED_CANVAS.get())) return;
        // Only players have a cooldown, so a mob wearer raises a decoy on every qualifying hit.
        if (wearer instanceof Player player
            && player.getCooldowns().isOnCooldown(ColorItems.TORMENTED_CANVAS.get())) return;

        decoy(level, wearer);
        if (wearer instanceof Player player)
            player.getCooldowns().addCooldown(ColorItems.TORMENTED_CANVAS.get(),
                ColorConfig.CANVAS_COOLDOWN.get());
    }

    /** Raises the decoy canvas behind the wearer. */
    public static PortraitEntity decoy(ServerLevel level, LivingEntity wearer) {
        int last = wearer.getData(ColorRegistries.LAST_COLOR);
        BaseColor color = last >= 0 && last < BaseColor.values().length
            ? BaseColor.values()[last]
            : BaseColor.values()[wearer.getRandom().nextInt(BaseColor.values().length)];
        MasterpiecePortraitSpell spell = ColorRegistries.PORTRAIT_SPELL.get();
        // directionFromRotation(0, yaw) is the horizontal facing, so this is 1.5 blocks behind the
        // wearer.
        Vec3 behind = wearer.position().subtract(Vec3.directionFromRotation(0F, wearer.getYRot()).scale(1.5));
        Vec3 at = PortraitEntity.stand(level, behind, wearer.getBbWidth(), wearer.getBbHeight(), wearer.position());
        // stand gives null when no spot fits; the decoy then appears on the wearer.
        if (at == null) at = wearer.position();
        // The decoy always uses legendary potency.
        return PortraitEntity.decoy(level, wearer, at, color,
            spell.potency(color, SpellRarity.LEGENDARY, wearer), spell.health(wearer),
            ColorConfig.CANVAS_TICKS.get());
    }

    private PainterCurios() {}
}
