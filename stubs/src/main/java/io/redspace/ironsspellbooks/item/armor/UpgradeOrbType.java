// Stand-in for the spell mod's UpgradeOrbType: what an upgrade orb adds to armour (an attribute bonus).
package io.redspace.ironsspellbooks.item.armor;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record UpgradeOrbType(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation,
                             java.util.Optional<net.minecraft.world.item.ItemStack> containerItem) {
}
