/*
 * Builds the mod's creative tab, hooks dyeable items into the water cauldron, and supplies
 * attribute tables for the mod's mobs. Only register is called directly: it must receive the mod
 * event bus so the deferred tab registry is attached. The other three handlers run through the
 * class's subscription to the mod bus during loading. The tab's contents are computed lazily
 * whenever the tab is displayed, from ColorItems and ColorRegistries.
 */
package dev.torlania.registry;

import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.artist.ApprenticeArtist;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.entity.artist.MasterArtist;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Tab, cauldron dyeing, and the mobs' attribute tables.
 */
@EventBusSubscriber(modid = "torlania", bus = EventBusSubscriber.Bus.MOD)
public final class ColorContent {
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "torlania");

    public static void register(IEventBus bus) {
        TABS.register("color_magic", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.torlania"))
                .icon(() -> new ItemStack(ColorItems.WONDER_PAINT.get()))
                .displayItems((params, output) -> {
                    // Every item from ColorItems.all() is listed first, in that order, followed by
                    // the spell scrolls.
                    for (var item : ColorItems.all()) {
                        output.accept(new ItemStack(item.get()));
                    }
                    for (String name : ColorRegistries.SPELL_NAMES) {
                        AbstractSpell spell = ColorRegistries.spell(name);
                        for (SpellRarity rarity : SpellRarity.values()) {
                            // Uses the lowest level for this rarity, so each spell yields at most
                            // one scroll per rarity.
                            int level = spell.getMinLevelForRarity(rarity);
                            // Skips rarities the spell cannot reach: a non-positive level, a level
                            // above the spell's maximum, or a level whose own rarity differs (for
                            // example, two rarities sharing one minimum level).
                            if (level <= 0 || level > spell.getMaxLevel()
                                    || spell.getRarity(level) != rarity) {
                                continue;
                            }
                            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
                            // Writes the spell and level into the scroll stack, so each listed
                            // scroll casts that spell at that level.
                            ISpellContainer.createScrollContainer(spell, level, scroll);
                            output.accept(scroll);
                        }
                    }
                })
                .build());
        TABS.register(bus);
    }

    @SubscribeEvent
    public static void cauldron(FMLCommonSetupEvent e) {
        // enqueueWork defers the map edit to the main thread, because common setup handlers may
        // run in parallel and the water interaction map is shared.
        e.enqueueWork(() -> {
            for (DeferredItem<Item> item : ColorItems.dyeable()) {
                // The DYED_ITEM behaviour lets a water cauldron wash the dye off these items, as
                // it does for leather armour.
                CauldronInteraction.WATER.map().put(item.get(), CauldronInteraction.DYED_ITEM);
            }
        });
    }

    @SubscribeEvent
    public static void mobs(EntityAttributeCreationEvent e) {
        // Each of the mod's living entity types needs a table here; the portrait gets only the
        // base living attributes.
        e.put(ColorRegistries.APPRENTICE.get(), ApprenticeArtist.attributes().build());
        e.put(ColorRegistries.MASTER.get(), MasterArtist.attributes().build());
        e.put(ColorRegistries.MAD.get(), MadArtist.attributes().build());
        e.put(ColorRegistries.AMALGAM.get(), ColorfulAmalgam.attributes().build());
        e.put(ColorRegistries.PORTRAIT.get(), LivingEntity.createLivingAttributes().build());
    }

    /** Adds the colour attributes to every living entity type. */
    @SubscribeEvent
    public static void attributes(EntityAttributeModificationEvent e) {
        // getTypes covers every living entity type, so each one gains all five colour attributes
        // at their default values.
        for (EntityType<? extends LivingEntity> type : e.getTypes()) {
            e.add(type, ColorRegistries.POWER);
            e.add(type, ColorRegistries.RESIST);
            e.add(type, ColorRegistries.AREA);
            e.add(type, ColorRegistries.MIX);
            e.add(type, ColorRegistries.WHITE);
        }
    }

    private ColorContent() {}
}
