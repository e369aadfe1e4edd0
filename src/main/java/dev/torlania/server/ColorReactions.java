/*
 * Turns color-state changes on a living target into feedback and crowd control. activate sends a
 * client splash for each state the transition entered. While the target is cyan, not carapaced and
 * not its own caster, it also tries to root it. A root stores its end time and the next allowed
 * root time in the target's ColorData, refreshes modifiers through ColorStateManager, stops
 * horizontal and upward motion, and paints cyan on the ground.
 */
package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.network.ColorNetwork;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public final class ColorReactions {
    static void activate(LivingEntity target, ColorData d, ColorData.Transition transition, Entity caster, AbstractSpell spell) {
        if (transition.entered(ColorState.YELLOW)) ColorNetwork.splash(target, ColorState.YELLOW.rgb, 1, 14);
        if (transition.entered(ColorState.MAGENTA)) ColorNetwork.splash(target, ColorState.MAGENTA.rgb, 1, 14);
        if (transition.entered(ColorState.CYAN)) ColorNetwork.splash(target, ColorState.CYAN.rgb, 2, 14);
        if (transition.entered(ColorState.WHITE)) ColorNetwork.splash(target, ColorState.WHITE.rgb, 0, 20);
        // Self-casts never root. The check reads the current state, so a later cyan hit can root
        // again once rootAgainAt has passed.
        if (d.state() == ColorState.CYAN && !d.carapace && caster != target) root(target, d, caster, spell);
    }

    public static int rootCooldown(AbstractSpell spell, Entity caster) {
        double power = caster instanceof LivingEntity ? spell.getSpellPower(1, caster) : 1;
        // Power above 1 shortens the cooldown: with cooldown 100, cut 20 and power 1.5 this gives
        // 100 - 20*0.5 = 90. Power at or below 1 cuts nothing.
        double ticks = ColorConfig.CYAN_ROOT_COOLDOWN.get() - ColorConfig.CYAN_ROOT_CUT.get() * Math.max(0.0, power - 1.0);
        return (int) Math.round(Math.max(Math.min(ColorConfig.CYAN_ROOT_MIN.get(), ColorConfig.CYAN_ROOT_COOLDOWN.get()), ticks));
    }

    public static int rootTicks(LivingEntity target) {
        int ticks = ColorConfig.CYAN_ROOT.get();
        return target.getType().is(Tags.EntityTypes.BOSSES) ? (int) Math.round(ticks * ColorConfig.CYAN_ROOT_BOSS.get()) : ticks;
    }

    private static void root(LivingEntity target, ColorData d, Entity caster, AbstractSpell spell) {
        long now = target.level().getGameTime();
        int ticks = rootTicks(target);
        if (ticks <= 0 || now < d.rootAgainAt) return;
        d.rootedUntil = now + ticks;
        d.rootAgainAt = now + rootCooldown(spell, caster);
        ColorStateManager.updateModifiers(target, d);
        // Downward speed is kept so a rooted target still falls.
        target.setDeltaMovement(0, Math.min(0.0, target.getDeltaMovement().y), 0);
        target.hurtMarked = true;
        ColorNetwork.splash(target, ColorState.CYAN.rgb, 2, 20);
        if (target.level() instanceof ServerLevel level) BlockPaint.splash(level, target.position().add(0, 0.1, 0), new Vec3(0, 1, 0), Math.max(0.8f, target.getBbWidth()), ColorState.CYAN);
    }
    private ColorReactions() {
    }
}
