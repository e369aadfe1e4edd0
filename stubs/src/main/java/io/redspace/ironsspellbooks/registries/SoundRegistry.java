// Stand-in for the spell mod's SoundRegistry: its sound events (trader voices, school cast sounds).
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers two trader voice sounds and six school cast sounds as variable-range events, each id
 * taken from its name under the mod's namespace, on the bus passed in.
 */
public class SoundRegistry {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "irons_spellbooks");

    public static final DeferredHolder<SoundEvent, SoundEvent> TRADER_YES = sound("entity.trader.yes");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRADER_NO = sound("entity.trader.no");

    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_CAST = sound("cast.generic.fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> ICE_CAST = sound("cast.generic.ice");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIGHTNING_CAST = sound("cast.generic.lightning");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLY_CAST = sound("cast.generic.holy");
    public static final DeferredHolder<SoundEvent, SoundEvent> NATURE_CAST = sound("cast.generic.nature");
    public static final DeferredHolder<SoundEvent, SoundEvent> ELDRITCH_CAST = sound("cast.generic.eldritch");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    private SoundRegistry() {
    }
}
