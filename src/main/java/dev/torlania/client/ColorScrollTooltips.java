/*
 * Rewrites tooltip lines of Iron's Spells scrolls that hold a color spell. Those lines describe
 * the level the spell would have for the player; when that differs from the scroll's stored level,
 * each affected line is found by its exact text and replaced with the stored-level version, styled
 * the way the player's tooltip style for the spell dictates.
 */
package dev.torlania.client;

import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.util.TooltipsUtils;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Shows a color spell scroll's info at the scroll's own level. */
@EventBusSubscriber(modid = "torlania", value = Dist.CLIENT)
public final class ColorScrollTooltips {
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        if (player == null || !(stack.getItem() instanceof Scroll)
                || !ISpellContainer.isSpellContainer(stack)) {
            return;
        }
        // Only the first spell slot of the container is read.
        SpellData data = ISpellContainer.get(stack).getSpellAtIndex(0);
        if (!(data.getSpell() instanceof BaseColorSpell spell)) {
            return;
        }
        // Lines written for the player's boosted level are replaced by the
        // ones for the scroll's actual level.
        int level = spell.getLevelFor(data.getLevel(), player);
        // When the two levels match, the tooltip already shows the right numbers.
        if (level == data.getLevel()) {
            return;
        }
        List<MutableComponent> unique = spell.getUniqueInfo(level, player);
        List<MutableComponent> plain = spell.getUniqueInfo(data.getLevel(), player);
        List<Component> tooltip = event.getToolTip();
        // Lines are paired by index, and the loop stops at the shorter of the two lists.
        for (int i = 0; i < unique.size() && i < plain.size(); i++) {
            // Tooltip info lines carry a leading space, so the search text includes it. A line
            // only matches on exact string equality.
            String original = " " + unique.get(i).getString();
            for (int j = 0; j < tooltip.size(); j++) {
                if (tooltip.get(j).getString().equals(original)) {
                    tooltip.set(j, Component.literal(" ")
                            .append(plain.get(i).withStyle(
                                    TooltipsUtils.getStyleFor(player, spell))));
                    // Only the first matching tooltip line is replaced for each pair, even if the
                    // same text appears more than once.
                    break;
                }
            }
        }
    }

    private ColorScrollTooltips() {
    }
}
