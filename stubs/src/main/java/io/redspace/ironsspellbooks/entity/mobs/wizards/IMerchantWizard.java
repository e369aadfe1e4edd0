// Stand-in for the spell mod's IMerchantWizard: a merchant mob's restocking and the saving of its restock state.
package io.redspace.ironsspellbooks.entity.mobs.wizards;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public interface IMerchantWizard extends Merchant {
    /** Ticks that must pass between two restocks. */
    int RESTOCK_INTERVAL = 2400;
    /** Restocks allowed per day. */
    int RESTOCKS_PER_DAY = 2;

    Level level();

    int getRestocksToday();

    void setRestocksToday(int restocks);

    long getLastRestockGameTime();

    void setLastRestockGameTime(long gameTime);

    long getLastRestockCheckDayTime();

    void setLastRestockCheckDayTime(long dayTime);

    /** A sold-out offer, enough time since the last restock, and restocks left today (counted per day of game time). */
    default boolean shouldRestock() {
        long day = level().getGameTime() / 24000L;
        if (day > getLastRestockCheckDayTime() / 24000L) {
            setRestocksToday(0);
        }
        setLastRestockCheckDayTime(level().getGameTime());
        return getRestocksToday() < RESTOCKS_PER_DAY
                && level().getGameTime() >= getLastRestockGameTime() + RESTOCK_INTERVAL
                && getOffers().stream().anyMatch(MerchantOffer::isOutOfStock);
    }

    /** Every offer can be used again. */
    default void restock() {
        for (MerchantOffer offer : getOffers()) {
            offer.resetUses();
        }
        setLastRestockGameTime(level().getGameTime());
        setRestocksToday(getRestocksToday() + 1);
    }

    /** Closes the trade with the current player. */
    default void stopTrading() {
        setTradingPlayer(null);
    }

    /** Saves the offers (when drawn already) and the restock state. */
    default void serializeMerchant(CompoundTag tag, @Nullable MerchantOffers offers, long lastRestockGameTime, int restocksToday) {
        if (offers != null) {
            tag.put("Offers", offers.createTag());
        }
        tag.putLong("LastRestock", lastRestockGameTime);
        tag.putInt("RestocksToday", restocksToday);
    }

    default void deserializeMerchant(CompoundTag tag, Consumer<MerchantOffers> offersConsumer) {
        if (tag.contains("Offers", Tag.TAG_LIST)) {
            offersConsumer.accept(new MerchantOffers(tag.getList("Offers", Tag.TAG_COMPOUND)));
        }
        setLastRestockGameTime(tag.getLong("LastRestock"));
        setRestocksToday(tag.getInt("RestocksToday"));
    }
}
