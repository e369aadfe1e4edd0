// Stand-in for Minecraft's MerchantOffer: one trade, its costs, its result and how often it can be used.
package net.minecraft.world.item.trading;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses,
                         int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** An offer read back from its saved tag. */
    public MerchantOffer(CompoundTag tag) {
        this(cost(tag.getCompound("buy")), tag.contains("buyB") ? Optional.of(cost(tag.getCompound("buyB"))) : Optional.empty(),
                ItemStack.parseOptional(tag.getCompound("sell")), tag.getInt("uses"), tag.getInt("maxUses"),
                tag.getInt("xp"), tag.getFloat("priceMultiplier"));
    }

    private static ItemCost cost(CompoundTag tag) {
        ItemStack stack = ItemStack.parseOptional(tag);
        return new ItemCost(stack.getItem(), stack.getCount());
    }

    /**
     * Writes only these seven fields, whereas Minecraft's offers also save demand, a special price
     * difference and whether the trade rewards experience, none of which this stub has.
     */
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        tag.put("buy", baseCostA.itemStack().saveOptional());
        costB.ifPresent(cost -> tag.put("buyB", cost.itemStack().saveOptional()));
        tag.put("sell", result.saveOptional());
        tag.putInt("uses", uses);
        tag.putInt("maxUses", maxUses);
        tag.putInt("xp", xp);
        tag.putFloat("priceMultiplier", priceMultiplier);
        return tag;
    }

    public int getUses() {
        return uses;
    }

    public ItemStack getBaseCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getCostB() {
        return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return result;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }
}
