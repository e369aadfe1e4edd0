// Stand-in for Minecraft's MerchantOffers: a merchant's list of trades, saved as a list of offer tags.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    /** The offers read back from a saved list. */
    public MerchantOffers(ListTag list) {
        for (int i = 0; i < list.size(); i++) add(new MerchantOffer(list.getCompound(i)));
    }

    public ListTag createTag() {
        ListTag list = new ListTag();
        for (MerchantOffer offer : this) list.add(offer.createTag());
        return list;
    }
}
