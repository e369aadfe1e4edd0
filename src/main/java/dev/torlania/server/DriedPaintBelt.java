package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "torlania")
public final class DriedPaintBelt {
    public static boolean worn(LivingEntity wearer) {
        return CuriosApi.getCuriosInventory(wearer).map(c -> c.isEquipped(ColorItems.DRIED_PAINT_BELT.get())).orElse(false);
    }

    /** Casts cost belt_mana x their normal mana while the belt is worn. */
    public static int cost(LivingEntity caster, int mana) {
        // An integer multiplier. With a multiplier of 2, a 40-mana cast costs 80.
        return worn(caster) ? mana * ColorConfig.BELT_MANA.get() : mana;
    }

    /** Applies the belt's mana multiplier to casts from this mod's school. */
    @SubscribeEvent
    public static void charge(SpellOnCastEvent e) {
        // Spells from other schools keep their normal cost even with the belt worn.
        if (e.getSchoolType() != ColorRegistries.SCHOOL.get()) return;
        e.setManaCost(cost(e.getEntity(), e.getManaCost()));
    }

    private DriedPaintBelt() {
    }
}
