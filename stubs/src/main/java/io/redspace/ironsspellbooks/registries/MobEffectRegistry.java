// Stand-in for the spell mod's MobEffectRegistry: its mob effects (the mod tests for Chilled).
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.effect.MagicMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one harmful effect, chilled, as a MagicMobEffect on the bus passed to register.
 */
public class MobEffectRegistry {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "irons_spellbooks");

    public static final DeferredHolder<MobEffect, MobEffect> CHILLED = EFFECTS.register("chilled",
            () -> new MagicMobEffect(MobEffectCategory.HARMFUL, 0xD0F9FF));

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    private MobEffectRegistry() {
    }
}
