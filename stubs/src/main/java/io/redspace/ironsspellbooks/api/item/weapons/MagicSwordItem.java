// Stand-in for the spell mod's MagicSwordItem: a sword that carries preset spells in its spell container.
package io.redspace.ironsspellbooks.api.item.weapons;

import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.weapons.ExtendedWeaponTier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;

public class MagicSwordItem extends ExtendedSwordItem {
    private final SpellDataRegistryHolder[] spellDataRegistryHolders;

    public MagicSwordItem(ExtendedWeaponTier tier, Item.Properties properties, SpellDataRegistryHolder[] spellDataRegistryHolders) {
        super(tier, properties);
        this.spellDataRegistryHolders = spellDataRegistryHolders;
    }

    /** The preset spells (looked up in the spell registry now). */
    public List<SpellData> getSpells() {
        List<SpellData> spells = new ArrayList<>();
        for (SpellDataRegistryHolder holder : spellDataRegistryHolders) {
            spells.add(holder.getSpellData());
        }
        return spells;
    }
}
