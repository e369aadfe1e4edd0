// Stand-in for the spell mod's ComponentRegistry: its item data components (spell container, upgrade orb type).
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ComponentRegistry {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "irons_spellbooks");

    /** The spells an item holds (saved; not sent here). */
    public static final DataComponentType<ISpellContainer> SPELL_CONTAINER =
            DataComponentType.<ISpellContainer>builder().persistent(SpellContainer.CODEC).build();
    /** The upgrade an orb carries (not saved or sent here). */
    public static final DataComponentType<ResourceKey<UpgradeOrbType>> UPGRADE_ORB_TYPE =
            DataComponentType.<ResourceKey<UpgradeOrbType>>builder().build();

    /** The upgrades applied to an item (not saved or sent here). */
    public static final DataComponentType<io.redspace.ironsspellbooks.api.item.UpgradeData> UPGRADE_DATA =
            DataComponentType.<io.redspace.ironsspellbooks.api.item.UpgradeData>builder().build();

    static {
        COMPONENTS.register("upgrade_data", () -> UPGRADE_DATA);
        COMPONENTS.register("spell_container", () -> SPELL_CONTAINER);
        COMPONENTS.register("upgrade_orb_type", () -> UPGRADE_ORB_TYPE);
    }

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }

    private ComponentRegistry() {
    }
}
