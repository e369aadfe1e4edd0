/*
 * Tracks paint on living entities in a per-entity ColorData attachment and turns color-school
 * spell hits into colored paint, whitening, black stains and delayed black collapses. Hits go
 * through strike (portrait and friendly-fire tests, expiry, direct damage), then a paint step that
 * changes the data, refreshes attribute modifiers, sends a splash, dyes sheep and leather and
 * syncs clients. Each server entity tick expires paint, holds roots, lets washing run, detonates
 * collapses and burns red paint. Damage, heal and lifesteal events read the same data, and login,
 * dimension change, tracking and joins resend state or reapply the transient modifiers.
 */
package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.ReactionMath;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "torlania")
public final class ColorStateManager {
    /**
     * Splash color sent when desaturate grays a target.
     */
    public static final int GRAY_RGB = 0x9A9A9A;

    /**
     * Clamp every color spell's level to between 1 and its configured maximum level.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void levelBounds(ModifySpellLevelEvent event) {
        // LOWEST priority lets this clamp run after other listeners have changed the level.
        // Example: level 12 with max 10 gives 10, and level 0 gives 1. A max level below 1 would
        // make Math.clamp throw.
        if (event.getSpell() instanceof BaseColorSpell spell)
            event.setLevel(Math.clamp(event.getLevel(), 1, spell.getMaxLevel()));
    }

    /**
     * getData creates the default attachment when the entity has none, so read-only queries below
     * test hasData first to avoid attaching data to every entity they inspect.
     */
    private static ColorData data(LivingEntity target) {
        return target.getData(ColorRegistries.COLORS);
    }

    /**
     * Game time in ticks; every expiry, gray, root, dot and detonation field is compared against
     * this clock.
     */
    private static long now(LivingEntity target) {
        return target.level().getGameTime();
    }

    public static void hit(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                           BaseColor color, double potency, float directDamage) {
        // One stack, no second color.
        hit(target, caster, projectile, spell, color, potency, directDamage, 1);
    }

    public static void hit(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                           BaseColor color, double potency, float directDamage, int stacks) {
        // No second color; its potency of 0 is never used.
        hit(target, caster, projectile, spell, color, potency, directDamage, stacks, null, 0);
    }

    /**
     * Paints the primary color and, when given, a second distinct color from the same hit.
     */
    public static void hit(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                           BaseColor color, double potency, float directDamage, int stacks,
                           BaseColor second, double secondPotency) {
        // Paint runs only through strike, after its friendly test and a landed direct hit.
        strike(target, caster, projectile, spell, directDamage, stacks, () -> {
            paint(target, caster, spell, color, potency, stacks);
            // The second color is skipped when absent, equal to the primary, not positive, or
            // infinite, so a hit never paints one color twice.
            if (second != null && second != color && secondPotency > 0 && Double.isFinite(secondPotency))
                paint(target, caster, spell, second, secondPotency, stacks);
        });
    }

    /**
     * Strikes and then whitens the target with the given white paint.
     */
    public static void hitWhite(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                                BaseColor color, WhitePaint white, float directDamage, int stacks) {
        // Same strike path as hit, but the paint step whitens instead.
        strike(target, caster, projectile, spell, directDamage, stacks,
                () -> whiten(target, caster, spell, color, white, stacks));
    }

    /**
     * Strikes and then stains the target black with the given power.
     */
    public static void hitBlack(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                                double power, float directDamage, int stacks) {
        // fresh is true, unlike the public five-argument blacken.
        strike(target, caster, projectile, spell, directDamage, stacks,
                () -> blacken(target, caster, spell, power, stacks, true));
    }

    /** The common strike tail of every paint-mode hit: friendly test, direct damage, and the paint itself. */
    private static void strike(LivingEntity target, Entity caster, Entity projectile, AbstractSpell spell,
                               float directDamage, int stacks, Runnable paint) {
        // A portrait that sides with the caster takes the paint with no damage and no
        // friendly-fire test.
        if (target instanceof PortraitEntity portrait && portrait.sidesWith(caster)) {
            if (target.level() instanceof ServerLevel && target.isAlive() && stacks > 0) paint.run();
            return;
        }
        // Client-side calls, dead targets and friendly fire between caster and target stop the
        // whole hit, damage included.
        if (!(target.level() instanceof ServerLevel) || !target.isAlive() || DamageSources.isFriendlyFireBetween(caster, target))
            return;
        // Drop expired paint before the hit lands.
        expire(target, data(target));
        // Negative damage is floored to 0 and iframes are set to 0 so back-to-back spell hits each
        // land; paint is applied only when applyDamage reports that the hit landed.
        if (!DamageSources.applyDamage(target, Math.max(0.0F, directDamage), spell.getDamageSource(projectile, caster).setIFrames(0)))
            return;
        // The direct damage may have killed the target, so aliveness is checked again before
        // painting.
        if (target.isAlive() && stacks > 0) paint.run();
    }

    /** Whiten by fraction: see {@link #hitWhite} for the calling convention. */
    public static void whiten(LivingEntity target, Entity caster, AbstractSpell spell, BaseColor color,
                              WhitePaint white, int stacks) {
        if (!(target.level() instanceof ServerLevel) || !target.isAlive()) return;
        ColorData data = data(target);
        expire(target, data);
        // A target already collapsing to black takes no further paint.
        if (data.isBlack()) return;
        // Black painters turn the hit into black paint on others.
        if (caster != target && paintsBlack(caster)) {
            // The white paint's potency for this color is converted to black power with worth.
            blacken(target, caster, spell, worth(color, white.of(color)), stacks, true);
            return;
        }
        if (data.state() == ColorState.WHITE) {
            // A second whitening of a white target ignites it, unless it is the bearer's own
            // carapace, which keeps it.
            if (!keeps(target, data, caster)) ignite(target, data, caster, spell);
            return;
        }
        data.white(white, now(target), ColorConfig.DURATION.get(), stacks);
        data.caster = caster == null ? null : caster.getUUID();
        data.sourceSpell = spell.getSpellName();
        // A nextDotAt of 0 means no damage tick is scheduled, so the first is set one interval
        // ahead.
        if (data.nextDotAt == 0L) data.nextDotAt = now(target) + ColorConfig.DOT_INTERVAL.get();
        updateModifiers(target, data);
        ColorNetwork.splash(target, ColorState.WHITE.rgb, 0, 20);
        dyeSheep(target, data);
        dyeLeather(target, data);
        // Sync comes last so clients receive the final state after modifiers and dyes have
        // changed.
        ColorNetwork.sync(target, data);
    }

    public static void paint(LivingEntity target, Entity caster, AbstractSpell spell,
                             BaseColor color, double potency, int stacks) {
        if (!(target.level() instanceof ServerLevel) || !target.isAlive()) return;
        ColorData data = data(target);
        expire(target, data);
        if (data.isBlack()) return;

        // Black painters stain others black instead of painting the spell's color. Painting
        // oneself never takes this path.
        if (caster != target && paintsBlack(caster)) {
            blacken(target, caster, spell, worth(color, potency), stacks, true);
            return;
        }

        // Whiteness is the terminal paint state: a further colored hit ignites it unless a
        // carapace keeps it.
        if (data.state() == ColorState.WHITE) {
            if (!keeps(target, data, caster)) ignite(target, data, caster, spell);
            return;
        }

        // When the white stage is disabled, 0 is passed as the white duration.
        ColorData.Transition transition = data.hit(color, potency, now(target), ColorConfig.DURATION.get(),
                ColorConfig.WHITE_STAGE.get() ? ColorConfig.WHITE_DURATION.get() : 0, stacks);
        if (transition.collapse()) {
            // The collapse ignites immediately with the color that completed it.
            ColorNetwork.splash(target, ColorState.values()[1 << color.ordinal()].rgb, 0, 13);
            // ignite already dyes the sheep and syncs; modifiers and leather are updated
            // afterwards, and reactions are skipped by returning.
            ignite(target, data, caster, spell);
            updateModifiers(target, data);
            dyeLeather(target, data);
            return;
        }

        data.caster = caster == null ? null : caster.getUUID();
        data.sourceSpell = spell.getSpellName();
        // Only red schedules the damage tick, because tick only burns the red component; an
        // already scheduled tick is not pushed back.
        if (color == BaseColor.RED && data.nextDotAt == 0L)
            data.nextDotAt = now(target) + ColorConfig.DOT_INTERVAL.get();
        updateModifiers(target, data);
        ColorNetwork.splash(target, ColorState.values()[1 << color.ordinal()].rgb, 0,
                transition.tierIncreased() ? 13 : 7);
        // Reactions see the modifiers already updated and run before the final sync.
        ColorReactions.activate(target, data, transition, caster, spell);
        dyeSheep(target, data);
        dyeLeather(target, data);
        ColorNetwork.sync(target, data);
    }

    /** Is this hit absorbed by the carapace? Self-impacts only; extends the carapace upkeep. */
    private static boolean keeps(LivingEntity target, ColorData data, Entity caster) {
        // Only hits the bearer lands on itself are absorbed; anyone else's hit still ignites a
        // white carapace.
        if (caster != target || !data.carapace) return false;
        // Max keeps a longer existing window from being cut short.
        data.expiresAt = Math.max(data.expiresAt, now(target) + ColorConfig.CARAPACE_DURATION.get());
        ColorNetwork.sync(target, data);
        return true;
    }

    /** Black painters deal scaled damage. */
    public static float blackDamage(Entity caster, float damage) {
        // Example: with BLACK_DAMAGE at 1.5, a black painter's 10 damage becomes 15; other casters
        // keep 10.
        return paintsBlack(caster) ? (float) (damage * ColorConfig.BLACK_DAMAGE.get()) : damage;
    }

    /** Whether this caster paints black: mad artists, black amalgams and dried paint belt wearers. */
    public static boolean paintsBlack(Entity caster) {
        // && binds tighter than ||, so only amalgams that report black count, while every mad
        // artist does.
        return caster instanceof MadArtist
                || caster instanceof ColorfulAmalgam amalgam && amalgam.isBlack()
                || caster instanceof LivingEntity living && DriedPaintBelt.worn(living);
    }

    /** Black power a single colored hit is worth. Red counts unscaled. */
    public static double worth(BaseColor color, double potency) {
        // Example with COLLAPSE 3 and ENERGY_SCALE 0.5: red at potency 2 is worth 6, any other
        // color at potency 2 is worth 3.
        return (color == BaseColor.RED ? potency : ColorConfig.ENERGY_SCALE.get() * potency) * ColorConfig.COLLAPSE.get();
    }

    private static void ignite(LivingEntity target, ColorData data, Entity caster, AbstractSpell spell) {
        // Collapse power is the paint's energy scaled by COLLAPSE plus any black power already
        // stored; tick detonates it once detonateAt passes.
        data.beginBlack(now(target), ColorConfig.BLACK_DELAY.get(),
                ReactionMath.energy(data, ColorConfig.ENERGY_SCALE.get()) * ColorConfig.COLLAPSE.get() + data.blackPower);
        // Caster and spell are recorded so the detonation in tick can attribute its damage.
        data.caster = caster == null ? null : caster.getUUID();
        data.sourceSpell = spell.getSpellName();
        ColorNetwork.splash(target, ColorState.BLACK.rgb, 2, 16);
        dyeSheep(target, data);
        ColorNetwork.sync(target, data);
    }

    public static boolean blacken(LivingEntity target, Entity caster, AbstractSpell spell, double power, int stacks) {
        // Public default is fresh false; hit paths pass true.
        return blacken(target, caster, spell, power, stacks, false);
    }

    public static boolean blacken(LivingEntity target, Entity caster, AbstractSpell spell, double power, int stacks,
                                  boolean fresh) {
        // Friendly fire is tested here; stain itself skips the test.
        if (DamageSources.isFriendlyFireBetween(caster, target)) return false;
        return stain(target, caster, spell, power, stacks, fresh, ColorConfig.DURATION.get());
    }

    /**
     * A black stain without the friendly-fire test. Returns whether the stain landed on a live,
     * server-side, not yet black target.
     */
    public static boolean stain(LivingEntity target, Entity caster, AbstractSpell spell, double power, int stacks,
                                boolean fresh, int duration) {
        if (!(target.level() instanceof ServerLevel) || !target.isAlive()) return false;
        ColorData data = data(target);
        expire(target, data);
        // Already collapsing: nothing more to stain.
        if (data.isBlack()) return false;

        boolean collapse = false;
        // addBlack runs once per stack, at least once, and stops at the first call that reports a
        // collapse. Example: 3 stacks collapsing on the second call make two calls.
        for (int i = 0, s = Math.max(1, stacks); i < s && !collapse; i++)
            collapse = data.addBlack(now(target), duration, power, fresh);
        data.caster = caster == null ? null : caster.getUUID();
        data.sourceSpell = spell.getSpellName();
        // A collapse hands off to ignite, which does its own splash, sheep dye and sync.
        if (collapse) {
            ignite(target, data, caster, spell);
        } else {
            ColorNetwork.splash(target, ColorState.BLACK.rgb, 0, 7);
            dyeSheep(target, data);
            ColorNetwork.sync(target, data);
        }
        dyeLeather(target, data);
        // True even when the stain triggered a collapse.
        return true;
    }

    /**
     * Clears all paint and grays the target for a while. Returns the colors that were on it.
     */
    public static Set<BaseColor> desaturate(LivingEntity target) {
        // Empty on the client or for dead targets, and nothing is cleared then.
        EnumSet<BaseColor> drawn = EnumSet.noneOf(BaseColor.class);
        if (!(target.level() instanceof ServerLevel) || !target.isAlive()) return drawn;
        ColorData data = data(target);
        expire(target, data);
        // Any black stacks count as every base color; otherwise only colors with a nonzero
        // component count are returned.
        if (data.blackStacks > 0) {
            // Black holds every color.
            drawn.addAll(EnumSet.allOf(BaseColor.class));
        } else {
            for (BaseColor color : BaseColor.values())
                if (data.component(color).count() > 0) drawn.add(color);
        }
        // Paint is cleared first, then gray time starts from now.
        data.clear();
        data.grayUntil = now(target) + ColorConfig.GRAY_TICKS.get();
        updateModifiers(target, data);
        ColorNetwork.splash(target, GRAY_RGB, 1, 14);
        ColorNetwork.sync(target, data);
        return drawn;
    }

    public static boolean isGray(LivingEntity target) {
        // hasData guards against creating an empty attachment just to answer no.
        return target.hasData(ColorRegistries.COLORS) && data(target).grayUntil > now(target);
    }

    /** Blinds and confuses the victim for the configured time. */
    static void daze(LivingEntity victim, Entity source) {
        int ticks = ColorConfig.BLACK_DAZE.get();
        // A configured time of 0 or less turns the daze off.
        if (ticks <= 0 || !victim.isAlive()) return;
        victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks), source);
        victim.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ticks), source);
    }

    /**
     * NONE maps to null, and both dye callers skip a null result.
     */
    private static DyeColor dye(ColorState state) {
        return switch (state) {
            case RED -> DyeColor.RED;
            case GREEN -> DyeColor.GREEN;
            case BLUE -> DyeColor.BLUE;
            case YELLOW -> DyeColor.YELLOW;
            case MAGENTA -> DyeColor.MAGENTA;
            case CYAN -> DyeColor.CYAN;
            case WHITE -> DyeColor.WHITE;
            case BLACK -> DyeColor.BLACK;
            case NONE -> null;
        };
    }

    /** Sheep wool follows the displayed paint color. */
    private static void dyeSheep(LivingEntity target, ColorData data) {
        if (target instanceof Sheep sheep) {
            DyeColor dye = dye(data.display());
            // setColor is called only when the wool actually differs.
            if (dye != null && sheep.getColor() != dye) sheep.setColor(dye);
        }
    }

    /**
     * The four humanoid armor slots; BODY is checked on its own in leatherCover.
     */
    private static final EquipmentSlot[] WORN = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    // Leather armor pieces.
    private static boolean leather(ItemStack stack) {
        // The armor's material holder is compared against the leather material.
        return stack.getItem() instanceof ArmorItem armor
                && armor.getMaterial().is(ArmorMaterials.LEATHER);
    }

    /**
     * Fraction of the wearer's armor that is leather: leather body armor counts whole, the worn
     * pieces a quarter each.
     */
    public static double leatherCover(LivingEntity wearer) {
        // Leather in the BODY slot gives full cover at once. Example otherwise: leather helmet,
        // chest and boots give 3 / 4.0 = 0.75.
        if (leather(wearer.getItemBySlot(EquipmentSlot.BODY))) return 1.0;
        int pieces = 0;
        for (EquipmentSlot slot : WORN)
            if (leather(wearer.getItemBySlot(slot))) pieces++;
        return pieces / 4.0;
    }

    /** Resistance to color magic from worn leather. */
    public static double leatherResistance(LivingEntity wearer) {
        // Example: LEATHER_RESIST 0.4 with cover 0.75 gives 0.3; vulnerability caps the result at
        // 1.
        return ColorConfig.LEATHER_RESIST.get() * leatherCover(wearer);
    }

    private static void dyeLeather(LivingEntity target, ColorData data) {
        // Leather dyeing is a config switch, off means armor keeps its color.
        if (!ColorConfig.LEATHER_DYES.get()) return;
        DyeColor dye = dye(data.display());
        if (dye == null) return;
        // Strip alpha so the stored color compares equal.
        int rgb = dye.getTextureDiffuseColor() & 0xFFFFFF;
        // Every armor-type slot is scanned, and only dyeable leather pieces change.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) continue;
            ItemStack stack = target.getItemBySlot(slot);
            if (leather(stack) && stack.is(ItemTags.DYEABLE)) {
                // Keep the item's own tooltip choice on re-dye.
                DyedItemColor old = stack.get(DataComponents.DYED_COLOR);
                // The component is rewritten only when the color differs; new dye shows in the
                // tooltip, and an existing dye keeps its own choice.
                if (old == null || old.rgb() != rgb)
                    stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, old == null || old.showInTooltip()));
            }
        }
    }

    /** Indirect spell damage with the configured scale, capped. */
    static void deal(LivingEntity target, Entity caster, AbstractSpell spell, double damage) {
        // Scaled before the checks, so zero, negative, NaN or infinite results after scaling deal
        // nothing.
        damage *= ColorConfig.DAMAGE_SCALE.get();
        if (damage > 0 && Double.isFinite(damage) && target.isAlive())
            DamageSources.applyDamage(target, (float) Math.min(100000.0, damage),
                    spell.getDamageSource(target, caster == target ? null : caster).setIFrames(0).indirect());
    }

    /** Paints the bearer with its own color and marks it as a carapace. */
    public static void carapace(LivingEntity bearer, AbstractSpell spell, BaseColor color, double potency) {
        if (!(bearer.level() instanceof ServerLevel)) return;

        // The black path uses stain, so the bearer's own friendly-fire test cannot block it, with
        // BLACK_STACKS stacks and the carapace duration.
        if (paintsBlack(bearer)) {
            // Black painters stain their own carapace black.
            if (stain(bearer, bearer, spell, worth(color, potency), ColorData.BLACK_STACKS, false, ColorConfig.CARAPACE_DURATION.get())) {
                ColorData black = data(bearer);
                // The carapace flag is set only when the stain landed.
                black.carapace = true;
                ColorNetwork.sync(bearer, black);
            }
            return;
        }

        // Self paint with one stack; paintsBlack was already ruled out, and caster equals target,
        // so paint never takes its black path here.
        paint(bearer, bearer, spell, color, potency, 1);
        ColorData data = data(bearer);
        // If no paint took hold, the bearer is not marked as a carapace.
        if (!bearer.isAlive() || data.state() == ColorState.NONE) return;
        data.carapace = true;
        // Extend the upkeep by at least the configured span; never cut a longer window short.
        if (!data.isBlack() && data.state() != ColorState.WHITE)
            data.expiresAt = Math.max(data.expiresAt, now(bearer) + ColorConfig.CARAPACE_DURATION.get());
        updateModifiers(bearer, data);
        ColorNetwork.sync(bearer, data);
    }

    /**
     * Whitens the bearer with its own paint and marks it as a carapace.
     */
    public static void carapace(LivingEntity bearer, AbstractSpell spell, BaseColor color, WhitePaint white) {
        if (!(bearer.level() instanceof ServerLevel)) return;

        if (paintsBlack(bearer)) {
            // Black painters reuse the colored carapace, with the white paint's potency for this
            // color.
            carapace(bearer, spell, color, white.of(color));
            return;
        }

        whiten(bearer, bearer, spell, color, white, 1);
        ColorData data = data(bearer);
        if (!bearer.isAlive() || data.state() == ColorState.NONE) return;
        data.carapace = true;
        // Unlike the colored version, a white state is extended here too.
        if (!data.isBlack())
            data.expiresAt = Math.max(data.expiresAt, now(bearer) + ColorConfig.CARAPACE_DURATION.get());
        updateModifiers(bearer, data);
        ColorNetwork.sync(bearer, data);
    }

    /** Magenta shreds armor while it is still active. */
    public static double armorShred(ColorData data, long now) {
        // A carapace, any state but magenta, or expired paint shreds nothing.
        if (data.carapace || data.state() != ColorState.MAGENTA || now >= data.expiresAt) return 0;
        // Example: BLUE_CAP 2, blue sum 3 and MAGENTA_ARMOR 0.2 give min(2, 3) * 0.2 = 0.4, which
        // becomes a -0.4 total multiplier, leaving 60% armor.
        return Math.clamp(Math.min(ColorConfig.BLUE_CAP.get(), data.component(BaseColor.BLUE).sum())
                * ColorConfig.MAGENTA_ARMOR.get(), 0.0, 1.0);
    }

    public static boolean rooted(LivingEntity target) {
        // hasData keeps this query from creating data.
        return target.hasData(ColorRegistries.COLORS) && data(target).rootedUntil > now(target);
    }

    /**
     * Movement speed as computed from the attribute's modifiers, leaving out the paint root
     * modifier.
     */
    public static double speedUnheld(LivingEntity entity) {
        // Entities without a movement speed attribute report 0.
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return 0.0;
        ResourceLocation hold = TorlaNia.id("paint_root");
        // Rebuilds the attribute formula by hand: flat additions onto the base, then base
        // multipliers summed against that sum, then total multipliers compounded.
        double base = speed.getBaseValue();
        for (AttributeModifier modifier : speed.getModifiers())
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE)
                base += modifier.amount();
        double value = base;
        for (AttributeModifier modifier : speed.getModifiers())
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
                value += base * modifier.amount();
        // Only the paint_root modifier is left out; paint_slow and every other total multiplier
        // still apply. Example: base 0.1, +0.02 flat, +0.5 base multiplier and paint_slow -0.3
        // give (0.12 + 0.06) * 0.7 = 0.126.
        for (AttributeModifier modifier : speed.getModifiers())
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    && !modifier.id().equals(hold))
                value *= 1 + modifier.amount();
        // sanitizeValue clamps the result to the attribute's allowed range.
        return speed.getAttribute().value().sanitizeValue(value);
    }

    private static void modify(LivingEntity target, Holder<Attribute> attribute,
                               String name, double amount) {
        AttributeInstance attr = target.getAttribute(attribute);
        // Entities lacking the attribute are skipped.
        if (attr == null) return;
        ResourceLocation id = TorlaNia.id(name);
        AttributeModifier existing = attr.getModifier(id);
        // Nothing changes when the modifier is absent and the amount is zero, or present within
        // 1e-6 of the amount, which spares the attribute needless rebuilds on periodic refreshes.
        if (existing == null ? amount == 0.0 : Math.abs(existing.amount() - amount) < 1.0E-6) return;
        attr.removeModifier(id);
        // Transient modifiers are not saved with the entity, so join reapplies them; an amount of
        // 0 only removes.
        if (amount != 0.0)
            attr.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    static void updateModifiers(LivingEntity target, ColorData data) {
        long now = now(target);
        // Carapace bearers are not slowed by their paint.
        modify(target, Attributes.MOVEMENT_SPEED, "paint_slow", data.carapace ? 0.0
                : -ReactionMath.slow(data, ColorConfig.CYAN.get(), ColorConfig.SLOW_CAP.get()));
        modify(target, Attributes.ARMOR, "paint_armor", -armorShred(data, now));
        // Rooting pins walking, jumping and flight speed.
        double root = data.rootedUntil > now ? -1.0 : 0.0;
        modify(target, Attributes.MOVEMENT_SPEED, "paint_root", root);
        modify(target, Attributes.JUMP_STRENGTH, "paint_root", root);
        modify(target, Attributes.FLYING_SPEED, "paint_root", root);
    }

    private static void expire(LivingEntity target, ColorData data) {
        // data.expire reports whether anything expired; only then are modifiers refreshed and
        // clients synced.
        if (!data.expire(now(target))) return;
        updateModifiers(target, data);
        ColorNetwork.sync(target, data);
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Only server-side living entities already carrying paint data are processed, so no data
        // is created for others.
        if (!(event.getEntity() instanceof LivingEntity target) || !(target.level() instanceof ServerLevel level)
                || !target.hasData(ColorRegistries.COLORS)) return;
        ColorData data = data(target);
        expire(target, data);

        if (data.rootedUntil > 0) {
            // The root is cleared when its time passes or the target is dead, and the modifier
            // refresh drops the -1 multipliers.
            if (now(target) >= data.rootedUntil || !target.isAlive()) {
                data.rootedUntil = 0L;
                updateModifiers(target, data);
            } else if (!(target instanceof Player)) {
                // Stop horizontal drift and upward movement of rooted non-players, keeping any fall.
                target.setDeltaMovement(0.0, Math.min(0.0, target.getDeltaMovement().y), 0.0);
            }
        }
        // Water and rain wash the paint off.
        if (PaintWash.tick(target, data)) return;
        if (!target.isAlive() || data.state() == ColorState.NONE) return;

        // The caster may be null, gone or unloaded; deal and daze then get a null source entity.
        Entity caster = data.caster == null ? null : level.getEntity(data.caster);
        // The source spell is looked up again by the name stored on paint, since only the name is
        // kept.
        AbstractSpell source = ColorRegistries.spell(data.sourceSpell);
        if (data.isBlack()) {
            if (now(target) >= data.detonateAt) {
                double power = data.collapsePower;
                // Power is read and zeroed before any damage is dealt, so the stored collapse
                // power is spent once.
                data.collapsePower = 0;
                ColorNetwork.splash(target, ColorState.BLACK.rgb, 3, 32);
                // Only players and carapace bearers blast their surroundings.
                boolean blast = target instanceof Player || data.carapace;
                Vec3 center = target.getBoundingBox().getCenter();
                if (target instanceof PortraitEntity portrait) {
                    // Portraits pass the collapse on to their sitter.
                    LivingEntity sitter = portrait.sitter();
                    if (sitter != null && sitter.isAlive()) {
                        ColorNetwork.splash(sitter, ColorState.BLACK.rgb, 3, 32);
                        deal(sitter, caster, source, power);
                        daze(sitter, caster);
                    }
                    portrait.wentOff();
                } else {
                    // Mad artists and amalgams are not struck by their own carapace collapse.
                    boolean own = data.carapace && (target instanceof MadArtist
                            || target instanceof ColorfulAmalgam && target.getUUID().equals(data.caster));
                    // Apart from that own-carapace case, the target takes the collapse power, and
                    // it is dazed unless it painted itself.
                    if (!own) deal(target, caster, source, power);
                    if (caster != target) daze(target, caster);
                    if (blast) {
                        // Example: blast radius 3, area 1 and width 2 give 3 * 1 + max(0, 1 - 0.5)
                        // = 3.5; wide targets reach further.
                        double radius = ColorConfig.BLACK_BLAST_RADIUS.get()
                                * ColorRegistries.area(caster) + Math.max(0.0, target.getBbWidth() / 2.0F - 0.5);
                        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
                                target.getBoundingBox().inflate(radius),
                                e -> e != target && e.isAlive() && !DamageSources.isFriendlyFireBetween(target, e))) {
                            // Keep the blast round: the inflated box also reaches its corners.
                            if (nearby.getBoundingBox().distanceToSqr(center) > radius * radius) continue;
                            deal(nearby, target, source, power);
                            daze(nearby, target);
                        }
                    }
                }
                // Collapse ends all paint on the target, and modifiers and clients follow.
                data.clear();
                updateModifiers(target, data);
                ColorNetwork.sync(target, data);
            }
            // Black targets stop here, whether or not they detonated, so no red damage or carapace
            // tick runs while black.
            return;
        }

        if (data.carapace) {
            Carapace.tick(target, data);
        } else {
            // Red paint burns at the configured interval.
            double crimson = data.component(BaseColor.RED).count();
            // Red burns only when it has stacks and its scheduled time has come; the next time is
            // set before dealing damage.
            if (crimson > 0 && now(target) >= data.nextDotAt) {
                data.nextDotAt = now(target) + ColorConfig.DOT_INTERVAL.get();
                // Damage is the red component's sum, credited to the red spell rather than the
                // stored source spell.
                deal(target, caster, ColorRegistries.RED.get(), data.component(BaseColor.RED).sum());
            }
        }
        // Every 20 ticks modifiers are refreshed to pick up time-based changes, such as shred
        // running out.
        if (target.tickCount % 20 == 0) updateModifiers(target, data);
    }

    @SubscribeEvent
    public static void vulnerability(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Only server-side damage is adjusted.
        if (target.level().isClientSide) return;
        // Color school damage: sheep take scaled damage, leather resists, and paint amplifies.
        if (event.getSource() instanceof SpellDamageSource spellSource
                && spellSource.spell().getSchoolType() == ColorRegistries.SCHOOL.get()) {
            // Order is sheep scale, then leather resist, then paint amplification, each
            // multiplying the amount left by the step before.
            if (target instanceof Sheep) event.setAmount(event.getAmount() * ColorConfig.SHEEP_DAMAGE.get().floatValue());
            double resist = leatherResistance(target);
            // Example: 10 damage with resist 0.3 becomes 7; with blue sum 0.5 it then becomes
            // 10.5.
            if (resist > 0) event.setAmount(event.getAmount() * (float) (1.0 - Math.min(1.0, resist)));
            if (!target.hasData(ColorRegistries.COLORS)) return;
            ColorData data = data(target);
            // Amplification applies to black targets or unexpired paint, never to a carapace, with
            // blue capped by BLUE_CAP.
            if (!data.carapace && (data.isBlack() || now(target) < data.expiresAt))
                event.setAmount(event.getAmount() * (float) (1 + Math.min(ColorConfig.BLUE_CAP.get(), data.component(BaseColor.BLUE).sum())));
        }
    }

    @SubscribeEvent
    public static void lifesteal(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        // Post event, so the final damage after all reductions is used; zero damage does nothing.
        if (target.level().isClientSide || !target.hasData(ColorRegistries.COLORS) || event.getNewDamage() <= 0) return;
        ColorData data = data(target);
        // Only unexpired yellow paint with a recorded caster lifesteals, and a carapace never
        // does.
        if (data.carapace || data.state() != ColorState.YELLOW || data.caster == null || now(target) >= data.expiresAt) return;
        // Only the painter heals from the damage.
        if (event.getSource().getEntity() instanceof LivingEntity artist
                && artist != target && artist.isAlive() && artist.getUUID().equals(data.caster))
            artist.heal((float) (event.getNewDamage() * ColorConfig.YELLOW_LIFESTEAL.get()));
    }

    /**
     * Whether white paint blocks healing on this target: only while it lasts, and never on a
     * carapace.
     */
    public static boolean healless(LivingEntity target) {
        // A config switch turns the block off, and entities without data always heal.
        if (!ColorConfig.WHITE_NO_HEAL.get() || !target.hasData(ColorRegistries.COLORS)) return false;
        ColorData data = data(target);
        return !data.carapace && data.state() == ColorState.WHITE && now(target) < data.expiresAt;
    }

    @SubscribeEvent
    public static void heal(LivingHealEvent event) {
        // The heal is cancelled only on the server.
        if (event.getEntity().level().isClientSide || !healless(event.getEntity())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // A player who starts tracking a painted entity gets its current state after expiry.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target
                && target.hasData(ColorRegistries.COLORS)) {
            expire(target, data(target));
            ColorNetwork.tracking(player, target, data(target));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Players get their own state on login, since no tracking event covers the player itself.
        syncSelf(event);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Dimension change needs the same self resend as login.
        syncSelf(event);
    }

    private static void syncSelf(PlayerEvent event) {
        // Players without paint data get nothing sent.
        if (event.getEntity() instanceof ServerPlayer player && player.hasData(ColorRegistries.COLORS)) {
            expire(player, data(player));
            ColorNetwork.tracking(player, player, data(player));
        }
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Modifiers are transient, so an entity loading or rejoining a level has them rebuilt from
        // its saved paint.
        if (!event.getLevel().isClientSide && event.getEntity() instanceof LivingEntity target
                && target.hasData(ColorRegistries.COLORS)) {
            // Reapply the transient paint modifiers.
            expire(target, data(target));
            updateModifiers(target, data(target));
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide || !target.hasData(ColorRegistries.COLORS)) return;
        // rootedUntil is reset as well, so the refresh drops the root modifiers along with the
        // paint ones.
        data(target).clear();
        data(target).rootedUntil = 0L;
        updateModifiers(target, data(target));
        ColorNetwork.sync(target, data(target));
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private ColorStateManager() {
    }
}
