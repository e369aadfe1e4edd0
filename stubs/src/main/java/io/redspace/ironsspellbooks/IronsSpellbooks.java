// Stand-in for the spell mod's main class: attaches its registers to its mod bus and its listeners (attributes, payloads, cast ticks) and its loot function.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.loot.RandomizeSpellFunction;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.registries.ArmorMaterialRegistry;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    /**
     * The spell and school registries are made when their classes load (here at the latest), so
     * they exist before any registration event.
     */
    public IronsSpellbooks(IEventBus modBus) {
        if (SpellRegistry.REGISTRY == null || SchoolRegistry.REGISTRY == null) {
            throw new IllegalStateException("spell registries missing");
        }
        AttributeRegistry.register(modBus);
        SoundRegistry.register(modBus);
        SchoolRegistry.register(modBus);
        SpellRegistry.register(modBus);
        MobEffectRegistry.register(modBus);
        ArmorMaterialRegistry.register(modBus);
        ComponentRegistry.register(modBus);
        ItemRegistry.register(modBus);
        modBus.addListener(EntityAttributeModificationEvent.class, IronsSpellbooks::addAttributes);
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(SyncManaPacket.TYPE, SyncManaPacket.STREAM_CODEC, SyncManaPacket::handle));
        LootTable.registerFunction("irons_spellbooks:randomize_spell", RandomizeSpellFunction::apply);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> AbstractSpell.tickCast(event.getEntity()));
    }

    /** Every living entity type carries mana, spell power and the resistances. */
    private static void addAttributes(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (var attribute : AttributeRegistry.all()) {
                event.add(type, attribute);
            }
        }
    }
}
