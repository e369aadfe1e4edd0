/*
 * Applies Color Carapace defenses through server events. Each one is gated by of(), which returns
 * the bearer's ColorData only on the server, only while the carapace flag is set and the state is
 * not NONE, and only while the paint is black or still unexpired. incoming scales damage down
 * using green and, for magic damage, blue. hurt reflects red as thorns and may smear paint onto
 * the attacker. projectile uses blue as a chance to deflect. tick is package-private and heals
 * using green. Every magnitude comes from the capped linear helpers at the top.
 */
package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.ColorCarapaceSpell;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/// Server-side defenses granted by an active Color Carapace. Each magnitude scales with the bearer's
/// summed paint power of one color times a config factor, and is capped.
@EventBusSubscriber(modid = "torlania")
public final class Carapace {
    /**
     * Thorns are a fraction of the damage taken. With a factor of 0.1, 4 power gives 0.4, and 15
     * power is capped at 1.0, which reflects the full amount.
     */
    public static double thorns(double stacks) { return Math.min(1.0, stacks * ColorConfig.CARAPACE_THORNS.get()); }
    /**
     * The 0.6 cap means green alone always lets at least 40% of the damage through.
     */
    public static double resist(double stacks) { return Math.min(0.6, stacks * ColorConfig.CARAPACE_RESIST.get()); }
    public static double regen(double stacks) { return Math.min(2.0, stacks * ColorConfig.CARAPACE_REGEN.get()); }
    public static double magicResist(double stacks) { return Math.min(0.6, stacks * ColorConfig.CARAPACE_MAGIC_RESIST.get()); }
    public static double deflect(double stacks) { return Math.min(0.75, stacks * ColorConfig.CARAPACE_DEFLECT.get()); }

    private static ColorData of(LivingEntity entity) {
        // Returns null on the client and for entities without the color attachment.
        if (entity.level().isClientSide || !entity.hasData(ColorRegistries.COLORS)) return null;
        ColorData data = entity.getData(ColorRegistries.COLORS);
        // Black paint passes this gate no matter what expiresAt says.
        return data.carapace && data.state() != ColorState.NONE
                && (data.isBlack() || entity.level().getGameTime() < data.expiresAt)
                ? data : null;
    }

    public static boolean isMagic(DamageSource source) {
        // Covers both spell damage sources and any damage type tagged as magic.
        return source instanceof SpellDamageSource || source.is(Tags.DamageTypes.IS_MAGIC);
    }

    static void tick(LivingEntity entity, ColorData data) {
        double green = data.component(BaseColor.GREEN).sum();
        // Heals once per 20 entity ticks and only while hurt. Each heal is at most 2 health.
        if (green > 0.0 && entity.tickCount % 20 == 0 && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal((float) regen(green));
        }
    }

    /// Green reduces all incoming damage, blue additionally reduces magic damage.
    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        ColorData data = of(event.getEntity());
        // Damage that bypasses invulnerability is left untouched.
        if (data == null || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        float amount = event.getAmount();
        // The reductions multiply. With both capped at 0.6, 100 magic damage drops to 40 from
        // green and then to 16 from blue.
        amount *= (float) (1.0 - resist(data.component(BaseColor.GREEN).sum()));
        if (isMagic(event.getSource())) amount *= (float) (1.0 - magicResist(data.component(BaseColor.BLUE).sum()));
        event.setAmount(amount);
    }

    /// Red reflects damage as thorns; thorns damage itself is never reflected. Direct hits may also
    /// smear the bearer's paint onto the attacker.
    @SubscribeEvent
    public static void hurt(LivingDamageEvent.Post event) {
        LivingEntity defender = event.getEntity();
        ColorData data = of(defender);
        DamageSource source = event.getSource();
        // Requires a living attacker that is still alive and is not the defender.
        if (data == null || !(source.getEntity() instanceof LivingEntity attacker)
                || attacker == defender || !attacker.isAlive()) return;

        // Stops thorns from bouncing back and forth between two carapace bearers.
        if (source.is(DamageTypes.THORNS)) return;
        double red = data.component(BaseColor.RED).sum();
        if (red > 0.0 && event.getNewDamage() > 0.0F) {
            // Reflects a share of the damage after reduction. For example, 10 damage with thorns
            // at 0.5 deals 5 thorns damage back.
            attacker.hurt(defender.damageSources().thorns(defender), (float) (event.getNewDamage() * thorns(red)));
        }
        // Smearing needs a direct hit, where the attacker itself is the direct entity rather than
        // its projectile. It also needs the configured random chance to succeed, and allies are
        // never smeared.
        if (source.getDirectEntity() == attacker && attacker.isAlive()
                && defender.getRandom().nextDouble() < ColorConfig.CARAPACE_SMEAR.get()
                && !DamageSources.isFriendlyFireBetween(defender, attacker)) {
            ColorCarapaceSpell spell = ColorRegistries.CARAPACE.get();
            // A white bearer passes on one WhitePaint built from its strongest red, green and blue
            // stacks.
            if (data.state() == ColorState.WHITE) {
                ColorStateManager.whiten(attacker, defender, spell, BaseColor.RED,
                        new WhitePaint(strongest(data, BaseColor.RED), strongest(data, BaseColor.GREEN),
                                strongest(data, BaseColor.BLUE)), 1);
            } else {
                // Otherwise each color the bearer holds is painted separately, using its strongest
                // stack.
                for (BaseColor color : BaseColor.values()) if (data.component(color).count() > 0) {
                    ColorStateManager.paint(attacker, defender, spell, color, strongest(data, color), 1);
                }
            }
        }
    }

    private static double strongest(ColorData data, BaseColor color) {
        // Returns the highest stack power, or 0.0 when the color has no stacks.
        return data.component(color).stacks().stream().mapToDouble(Double::doubleValue).max().orElse(0.0);
    }

    /// Blue may deflect projectiles hitting the bearer; the bearer's own projectiles are never deflected.
    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent event) {
        // Only entity hits on living entities are considered.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) || !(hit.getEntity() instanceof LivingEntity entity)) return;
        ColorData data = of(entity);
        Projectile projectile = event.getProjectile();
        if (data == null || projectile.getOwner() == entity) return;
        double blue = data.component(BaseColor.BLUE).sum();
        // Deflection chance equals deflect(blue), so it is never above 75%.
        if (blue <= 0.0 || entity.getRandom().nextDouble() >= deflect(blue)) return;
        // Cancelling the event stops the impact from applying to the bearer.
        event.setCanceled(true);
        ColorNetwork.splash(entity, ColorState.BLUE.rgb, 1, 8);
        // Magic projectiles are destroyed; anything else is reflected back.
        if (projectile instanceof AbstractMagicProjectile) {
            projectile.discard();
        } else {
            // Sends the projectile back with the bearer as deflector. The final argument is true
            // only for player bearers.
            projectile.deflect(ProjectileDeflection.REVERSE, entity, entity, entity instanceof Player);
        }
    }
    private Carapace() {}
}
