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

    private TooltipsUtils() {
    }
}
