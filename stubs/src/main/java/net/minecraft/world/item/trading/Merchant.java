// Stand-in for Minecraft's Merchant: something a player trades with.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    SoundEvent getNotifyTradeSound();

    /** Opens the trading screen for the player; screens are not modelled, so nothing opens. */
    default void openTradingScreen(Player player, Component name, int level) {
    }
}
