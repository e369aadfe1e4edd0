package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * The paint blades: a melee hit with one of them stacks a second,
 * school-matching spell damage onto a painted target.
 *
 * <ul>
 *   <li><b>True Color Blade</b> pays for each paint the target carries:
 *       red ink burns, green ink poisons, blue ink freezes.</li>
 *   <li><b>White Ink</b> answers black paint with holy damage and glowing,
 *       and a white target with eldritch damage, wither and darkness.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "torlania")
public final class PaintBlades {

    /**
     * What a blade does after the hit: one school's bonus, optionally igniting,
     * freezing, or planting effects.
     */
    public record Bonus(SchoolType school, double base, List<MobEffectInstance> effects, int fire,
            int freeze) {}

    /** Freeze ticks booked by blue ink. */
    public static final int ICE_FREEZE = 80;

    /**
     * After a direct melee hit by the wielder, book the blade's bonuses for the
     * next server tick.
     */
    @SubscribeEvent
    public static void blow(LivingDamageEvent.Post event) {
        // Runs after the blow's damage has been applied, so the bonus always comes second.
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // Only the wielder's own melee swing counts, never a projectile or spell.
        if (!(target.level() instanceof ServerLevel level)
                || !(source.getEntity() instanceof LivingEntity wielder)
                || source.getDirectEntity() != wielder
                || wielder == target
                || !(source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK))) {
            return;
        }
        // Only the main hand is checked. blade decides which set of bonuses is built, and ink is
        // used only to let the hit through.
        ItemStack held = wielder.getMainHandItem();
        boolean blade = held.is(ColorItems.TRUE_COLOR_BLADE.get());
        boolean ink = held.is(ColorItems.WHITE_INK.get());
        if (!blade && !ink) {
            return;
        }
        // Bonuses are chosen from the paint as it stands at the hit. A paint change before the
        // task runs does not alter them.
        List<Bonus> bonuses = bonuses(target, blade);
        if (bonuses.isEmpty()) {
            return;
        }
        // Deal the bonus outside this damage event, on the server's task queue.
        MinecraftServer server = level.getServer();
        // Wielder and target are captured as they are now. apply rechecks that the target is still
        // alive and in this level.
        server.tell(new TickTask(server.getTickCount(), () -> {
            for (Bonus bonus : bonuses) {
                apply(level, wielder, target, bonus);
            }
        }));
    }

    /** What this hit books: one bonus per matching paint on a visibly painted target. */
    public static List<Bonus> bonuses(LivingEntity target, boolean trueColor) {
        ArrayList<Bonus> list = new ArrayList<>();
        // An entity with no color data attached counts as unpainted.
        if (!target.hasData(ColorRegistries.COLORS)) {
            return list;
        }
        ColorData d = target.getData(ColorRegistries.COLORS);
        // Paint counts only while it is displayed. A NONE display, or a visibility window that has
        // reached the current game time, gives no bonus.
        if (d.display() == ColorState.NONE || d.visibleUntil() <= target.level().getGameTime()) {
            return list;
        }
        // One duration serves burn ticks, poison and both inks' effects.
        int ticks = ColorConfig.BLADE_EFFECT_TICKS.get();
        if (trueColor) {
            double base = ColorConfig.BLADE_BONUS.get();
            // Each paint is checked on its own, so a target carrying red, green and blue draws
            // three bonuses from one swing.
            if (d.component(BaseColor.RED).count() > 0) {
                list.add(new Bonus(SchoolRegistry.FIRE.get(), base, List.of(), ticks, 0));
            }
            // Amplifier 1 is Poison II.
            if (d.component(BaseColor.GREEN).count() > 0) {
                list.add(new Bonus(SchoolRegistry.NATURE.get(), base,
                        List.of(new MobEffectInstance(MobEffects.POISON, ticks, 1)), 0, 0));
            }
            if (d.component(BaseColor.BLUE).count() > 0) {
                // No fire or effect here. The freeze is doubled when applied, so ICE_FREEZE 80
                // adds 160 frozen ticks.
                list.add(new Bonus(SchoolRegistry.ICE.get(), base, List.of(), 0, ICE_FREEZE));
            }
        } else {
            double base = ColorConfig.INK_BONUS.get();
            // Black is tested first, so a target with any black stacks draws holy damage even
            // while its state is WHITE. It never draws both bonuses.
            if (d.blackStacks > 0 || d.isBlack()) {
                // Black paint: holy damage and glowing.
                list.add(new Bonus(SchoolRegistry.HOLY.get(), base,
                        List.of(new MobEffectInstance(MobEffects.GLOWING, ticks, 0)), 0, 0));
            } else if (d.state() == ColorState.WHITE) {
                // White paint: eldritch damage with wither and darkness.
                list.add(new Bonus(SchoolRegistry.ELDRITCH.get(), base,
                        List.of(new MobEffectInstance(MobEffects.WITHER, ticks, 0),
                                new MobEffectInstance(MobEffects.DARKNESS, ticks, 0)),
                        0, 0));
            }
        }
        return list;
    }

    /** The bonus base scaled by the wielder's spell power and school power. */
    public static float amount(LivingEntity wielder, SchoolType school, double base) {
        // An entity without the spell power attribute scales by 1. Example: base 4, spell power
        // 1.25, school power 1.2 gives 6.0.
        double power = wielder.getAttributes().hasAttribute(AttributeRegistry.SPELL_POWER)
                ? wielder.getAttributeValue(AttributeRegistry.SPELL_POWER) : 1D;
        return (float) (base * power * school.getPowerFor(wielder));
    }

    /**
     * Deals one booked bonus as spell damage of its school, then its fire, freeze and effects.
     */
    private static void apply(ServerLevel level, LivingEntity wielder, LivingEntity target,
            Bonus bonus) {
        if (!target.isAlive() || target.level() != level) {
            return;
        }
        // The target's resistance to the school multiplies the scaled base. The wielder is both
        // the direct and the causing entity of the new source.
        float damage = amount(wielder, bonus.school(), bonus.base()) * DamageSources.getResist(target, bonus.school());
        // The blade's own hit just set invulnerability frames: clear them so the bonus lands.
        target.invulnerableTime = 0;
        target.hurt(new DamageSource(DamageSources.getHolderFromResource(target,
                bonus.school().getDamageType()), wielder, wielder), damage);
        // Side effects are planted only on a target that survived the bonus damage.
        if (!target.isAlive()) {
            return;
        }
        if (bonus.fire() > 0) {
            // Max, not add: repeated swings do not stack burning time.
            target.igniteForTicks(Math.max(target.getRemainingFireTicks(), bonus.fire()));
        }
        // Entities that cannot freeze skip the freeze.
        if (bonus.freeze() > 0 && target.canFreeze()) {
            target.setTicksFrozen(target.getTicksFrozen() + bonus.freeze() * 2);
        }
        for (MobEffectInstance effect : bonus.effects()) {
            // Each application gets its own copy, so the booked instance is never the one ticking
            // on the target.
            target.addEffect(new MobEffectInstance(effect), wielder);
        }
    }

    private PaintBlades() {}
}
