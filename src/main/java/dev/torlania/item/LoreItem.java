package dev.torlania.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * Styled lore lines under an item's tooltip plus an italic dark-gray
 * flavor line for epics. Text comes from the lang file.
 */
public class LoreItem extends Item {

    private final int lines;
    private final ChatFormatting[] styles;

    public LoreItem(Properties props, int lines, ChatFormatting... styles) {
        super(props);
        this.lines = lines;
        this.styles = styles;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tt, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tt, flag);
        append(this, tt, lines, styles);
    }

    /** Static form so other items can add the same lore lines; the last style repeats for extra lines. */
    public static void append(Item item, List<Component> tt, int lines, ChatFormatting... styles) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Keys count from 1: item.<namespace>.<path>.lore.1 up to lore.<lines>.
        for (int i = 1; i <= lines; i++) {
            // The last style repeats past the end of the array. For example, 3 lines with GRAY,
            // AQUA come out GRAY, AQUA, AQUA. At least one style is needed whenever lines is above
            // zero.
            tt.add(Component.translatable("item." + id.getNamespace() + "." + id.getPath() + ".lore." + i)
                    .withStyle(styles[Math.min(i, styles.length) - 1]));
        }
        // This checks the item's default stack rather than the hovered one, so a rarity set on a
        // single stack does not change whether the flavor line shows.
        if (item.getDefaultInstance().getRarity() == Rarity.EPIC) {
            tt.add(Component.translatable("item." + id.getNamespace() + "." + id.getPath() + ".flavor")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }
}
