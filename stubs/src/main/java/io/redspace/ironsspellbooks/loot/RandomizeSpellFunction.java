// Stand-in for the spell mod's randomize_spell loot function: writes a random spell of its filter onto the scroll, at a level for the quality.
package io.redspace.ironsspellbooks.loot;

import com.google.gson.JsonObject;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public final class RandomizeSpellFunction {
    /** The spell_filter's school (any school without one) gives the spell; quality, 0 to 1, its share of the max level. */
    public static void apply(JsonObject function, ItemStack stack, RandomSource random) {
        JsonObject filter = function.has("spell_filter") ? function.getAsJsonObject("spell_filter") : new JsonObject();
        SpellFilter spells = new SpellFilter(filter.has("school")
                ? SchoolRegistry.getSchool(ResourceLocation.parse(filter.get("school").getAsString())) : null);
        AbstractSpell spell = spells.getRandomSpell(random);
        if (spell == SpellRegistry.none() || spell.getMaxLevel() < 1) return;
        float quality = LootTable.floatValue(function.get("quality"), random);
        ISpellContainer.createScrollContainer(spell, Math.clamp(Math.round(quality * spell.getMaxLevel()), 1, spell.getMaxLevel()), stack);
    }

    private RandomizeSpellFunction() {
    }
}
