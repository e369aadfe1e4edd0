package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * The two rings.
 *
 * <ul>
 *   <li><b>Rainbow ring</b>: damage dealt by your fire, lightning and nature spells
 *       paints the struck target with the matching stroke, one stack per
 *       {@code RAINBOW_RING_DAMAGE} dealt, at most three per hit.</li>
 *   <li><b>Flower ring</b>: dye-as-mana. One dye per {@code FLOWER_RING_MANA},
 *       rounding up, consumed only once the cast is covered.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "torlania")
public final class PaintRings {

    /** Per-caster damage accumulators, weakly keyed. */
    private static final Map<LivingEntity, double[]> DEALT = new WeakHashMap<>();

    /** The stroke a spell school paints with, or null for schools without one. */
    public static BaseColor paintOf(SchoolType school) {
        // Compared by identity against the registered schools.
        if (school == SchoolRegistry.FIRE.get()) {
            return BaseColor.RED;
        }
        if (school == SchoolRegistry.LIGHTNING.get()) {
            return BaseColor.BLUE;
        }
        if (school == SchoolRegistry.NATURE.get()) {
            return BaseColor.GREEN;
        }
        return null;
    }

    @SubscribeEvent
    public static void rainbow(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        // Only spell damage that actually landed counts. Hits on oneself are ignored.
        if (!(target.level() instanceof ServerLevel)
                || !(event.getSource() instanceof SpellDamageSource hit)
                || event.getNewDamage() <= 0
                || !(hit.getEntity() instanceof LivingEntity wearer) || wearer == target) {
            return;
        }
        BaseColor color = paintOf(hit.spell().getSchoolType());
        if (color == null || !PainterCurios.worn(wearer, ColorItems.RAINBOW_RING.get())) {
            return;
        }
        // One running total per color, indexed by BaseColor ordinal, carried across hits. Only the
        // server thread reaches this map.
        double[] dealt = DEALT.computeIfAbsent(wearer, w -> new double[3]);
        dealt[color.ordinal()] += event.getNewDamage();
        double every = ColorConfig.RAINBOW_RING_DAMAGE.get();
        // Example: with RAINBOW_RING_DAMAGE at 5, hits of 3 then 9 total 12, which gives 2 stacks
        // and leaves 2 toward the next.
        int stacks = (int) Math.floor(dealt[color.ordinal()] / every);
        if (stacks <= 0) {
            return;
        }
        // All whole stacks are deducted, including any beyond the three painted.
        dealt[color.ordinal()] -= stacks * every;
        // Expects a BaseColorSpell registered under the lowercase color name.
        BaseColorSpell stroke = (BaseColorSpell) ColorRegistries.spell(
                color.name().toLowerCase(Locale.ROOT));
        // Legendary-rarity potency, at most three stacks per hit.
        ColorStateManager.paint(target, wearer, stroke, color,
                stroke.potency(color, SpellRarity.LEGENDARY, wearer), Math.min(stacks, 3));
    }

    /** Dyes a cast of {@code mana} needs: one per FLOWER_RING_MANA, rounded up. */
    public static int dyes(int mana) {
        // A zero or negative cost needs no dye.
        return mana <= 0 ? 0 : (int) Math.ceil(mana / ColorConfig.FLOWER_RING_MANA.get());
    }

    public static int dyesHeld(Player player) {
        int count = 0;
        // Main inventory and offhand only. Armor slots are not counted.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(Tags.Items.DYES)) {
                count += stack.getCount();
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(Tags.Items.DYES)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /** Is this cast paid in dye: ring worn, and creative or enough dye held. */
    public static boolean covers(Player player, int mana) {
        // Creative players are covered without holding any dye.
        return player != null && PainterCurios.worn(player, ColorItems.FLOWER_RING.get())
                && (player.getAbilities().instabuild || dyesHeld(player) >= dyes(mana));
    }

    /**
     * At lowest priority this sees the mana cost after every other listener has adjusted it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void flower(SpellOnCastEvent event) {
        Player player = event.getEntity();
        // Casts that consume no mana, or cost nothing, are left alone.
        if (player.level().isClientSide || !event.getCastSource().consumesMana()
                || event.getManaCost() <= 0 || !covers(player, event.getManaCost())) {
            return;
        }
        // covers has already confirmed there is enough dye, so left reaches zero. The main
        // inventory is drained before the offhand.
        if (!player.getAbilities().instabuild) {
            int left = dyes(event.getManaCost());
            Inventory inventory = player.getInventory();
            for (NonNullList<ItemStack> list : List.of(inventory.items, inventory.offhand)) {
                for (ItemStack stack : list) {
                    // break leaves only the inner loop. The offhand pass then stops at its first
                    // stack.
                    if (left <= 0) {
                        break;
                    }
                    if (stack.is(Tags.Items.DYES)) {
                        int take = Math.min(left, stack.getCount());
                        stack.shrink(take);
                        left -= take;
                    }
                }
            }
        }
        // Lowest priority: the dye paid, the cast costs no mana.
        event.setManaCost(0);
    }

    private PaintRings() {
    }
}
