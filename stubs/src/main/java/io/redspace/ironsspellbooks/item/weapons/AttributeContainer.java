// Stand-in for the spell mod's AttributeContainer: an attribute bonus an item grants (attribute, amount, operation).
package io.redspace.ironsspellbooks.item.weapons;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record AttributeContainer(Holder<Attribute> attribute, double value, AttributeModifier.Operation operation) {
    /** The modifier for one slot, with an id naming the slot and the attribute. */
    public AttributeModifier createModifier(String slot) {
        String name = attribute.unwrapKey().map(key -> key.location().getPath().replace('/', '_')).orElse("attribute");
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", slot + "_" + name), value, operation);
    }
}
