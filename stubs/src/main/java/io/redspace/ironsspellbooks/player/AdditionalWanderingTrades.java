// Stand-in for the spell mod's AdditionalWanderingTrades: trade offers for emeralds (a plain item, or a random spell scroll).
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.loot.SpellFilter;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public class AdditionalWanderingTrades {
    /** Villager price multiplier of these offers. */
    private static final float PRICE_MULTIPLIER = 0.05F;

    /** Sells the item for an emerald price drawn between the two, a number of times. */
    public static class SimpleSell {
        private final int maxTrades;
        private final ItemStack sellItem;
        private final int minEmeralds;
        private final int maxEmeralds;

        public SimpleSell(int maxTrades, ItemStack sellItem, int minEmeralds, int maxEmeralds) {
            this.maxTrades = maxTrades;
            this.sellItem = sellItem;
            this.minEmeralds = minEmeralds;
            this.maxEmeralds = maxEmeralds;
        }

        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemCost(Items.EMERALD, random.nextIntBetweenInclusive(minEmeralds, maxEmeralds)),
                    Optional.empty(), sellItem.copy(), 0, maxTrades, 1, PRICE_MULTIPLIER);
        }
    }

    /**
     * Sells one scroll of a random spell from the filter, at a level drawn as a share (between the two
     * qualities) of the spell's max level; rarer scrolls cost more emeralds.
     */
    public static class RandomScrollTrade {
        private final SpellFilter filter;
        private final float minQuality;
        private final float maxQuality;

        public RandomScrollTrade(SpellFilter filter, float minQuality, float maxQuality) {
            this.filter = filter;
            this.minQuality = minQuality;
            this.maxQuality = maxQuality;
        }

        /** The offer, or null when the filter has no spell. */
        @Nullable
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            AbstractSpell spell = filter.getRandomSpell(random);
            if (spell == SpellRegistry.none() || spell.getMaxLevel() < 1) {
                return null;
            }
            float quality = minQuality + random.nextFloat() * (maxQuality - minQuality);
            int level = Math.clamp(Math.round(quality * spell.getMaxLevel()), 1, spell.getMaxLevel());
            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(spell, level, scroll);
            int price = Math.min(64, 8 + 8 * spell.getRarity(level).getValue() + random.nextInt(5));
            return new MerchantOffer(new ItemCost(Items.EMERALD, price), Optional.empty(), scroll, 0, 1, 5, PRICE_MULTIPLIER);
        }
    }

    private AdditionalWanderingTrades() {
    }
}
