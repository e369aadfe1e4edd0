// Stand-in for the spell mod's Scroll: a one-use item that casts the spell written on it at the scroll's level.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Scroll extends Item {
    public Scroll(Item.Properties properties) {
        super(properties);
    }

    /** The spell's lines, for the player reading them (the client's player). */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        tooltip.addAll(io.redspace.ironsspellbooks.util.TooltipsUtils.formatScrollTooltip(stack,
                io.redspace.ironsspellbooks.util.MinecraftInstanceHelper.getPlayer()));
    }

    /** Starts the written spell's cast; the scroll is used up when the cast starts (kept in creative). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        SpellData data = ISpellContainer.getOrCreate(stack).getSpellAtIndex(0);
        if (data.getSpell() == SpellRegistry.none() || level.isClientSide) {
            return InteractionResultHolder.pass(stack);
        }
        String slot = hand == InteractionHand.MAIN_HAND ? SpellSelectionManager.MAINHAND : SpellSelectionManager.OFFHAND;
        if (data.getSpell().attemptInitiateCast(stack, data.getLevel(), level, player, CastSource.SCROLL, false, slot)) {
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.fail(stack);
    }
}
