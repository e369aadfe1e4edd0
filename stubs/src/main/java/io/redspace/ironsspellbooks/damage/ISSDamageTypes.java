// Stand-in for the spell mod's ISSDamageTypes: the keys of the schools' damage types.
package io.redspace.ironsspellbooks.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Builds six damage type registry keys in the irons_spellbooks namespace; it registers no damage
 * types itself.
 */
public class ISSDamageTypes {
    public static final ResourceKey<DamageType> FIRE_MAGIC = key("fire_magic");
    public static final ResourceKey<DamageType> ICE_MAGIC = key("ice_magic");
    public static final ResourceKey<DamageType> LIGHTNING_MAGIC = key("lightning_magic");
    public static final ResourceKey<DamageType> HOLY_MAGIC = key("holy_magic");
    public static final ResourceKey<DamageType> NATURE_MAGIC = key("nature_magic");
    public static final ResourceKey<DamageType> ELDRITCH_MAGIC = key("eldritch_magic");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name));
    }

    private ISSDamageTypes() {
    }
}
