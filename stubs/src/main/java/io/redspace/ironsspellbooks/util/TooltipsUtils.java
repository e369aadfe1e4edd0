// Stand-in for the spell mod's TooltipsUtils: the style of a spell's tooltip lines (its school's style).
package io.redspace.ironsspellbooks.util;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;

public final class TooltipsUtils {
    /** The spell's school's display style; the empty style for a spell without a school. */
    public static Style getStyleFor(Player player, AbstractSpell spell) {
        SchoolType school = spell.getSchoolType();
        return school == null ? Style.EMPTY : school.getDisplayName().getStyle();
    }

    /**
     * A scroll's lines: its level (as the reader would cast it, getLevelFor) and the spell's unique
     * info at that level, each indented by a space and styled by the school.
     */
    public static java.util.List<net.minecraft.network.chat.MutableComponent> formatScrollTooltip(
            net.minecraft.world.item.ItemStack stack, @javax.annotation.Nullable Player player) {
        io.redspace.ironsspellbooks.api.spells.SpellData data =
                io.redspace.ironsspellbooks.api.spells.ISpellContainer.get(stack).getSpellAtIndex(0);
        if (data == io.redspace.ironsspellbooks.api.spells.SpellData.EMPTY) return java.util.List.of();
        AbstractSpell spell = data.getSpell();
        int level = spell.getLevelFor(data.getLevel(), player);
        java.util.List<net.minecraft.network.chat.MutableComponent> lines = new java.util.ArrayList<>();
        lines.add(net.minecraft.network.chat.Component.translatable("tooltip.irons_spellbooks.level", level));
        for (net.minecraft.network.chat.MutableComponent info : spell.getUniqueInfo(level, player)) {
            lines.add(net.minecraft.network.chat.Component.literal(" ").append(info.withStyle(getStyleFor(player, spell))));
        }
        return lines;
    }

    private TooltipsUtils() {
    }
}
