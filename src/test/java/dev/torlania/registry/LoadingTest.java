/*
 * Checks what loading the mod leaves in the host: its server config, counts of items, entity
 * types, effects, spells and sounds in the torlania namespace, color attribute defaults on a
 * vanilla mob, the spell name resolver, the amalgam's attribute table, particles and the structure
 * processor. Each count goes through ours(), so the checks are exact and fail if entries are added
 * or removed.
 */
package dev.torlania.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torlania.ColorConfig;
import dev.torlania.Host;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.spell.CrushingMawSpell;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

/** Jobs A1, A3, A5, A8, A9: what the host's loading of the mod leaves behind. */
class LoadingTest {
    private final ServerLevel level = Host.level();

    /**
     * Counts only keys in the torlania namespace; vanilla and other mods' entries are left out.
     */
    private static long ours(net.minecraft.core.Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("torlania")).count();
    }

    @Test
    void a1ModConstructedWithItsRegistersAndServerConfig() {
        // orElseThrow fails the test if no loaded mod has the id torlania.
        ModContainer mod = ModLoader.getMods().stream().filter(m -> m.getModId().equals("torlania")).findFirst().orElseThrow();
        // Only the first config is checked; it must be the SERVER one backed by ColorConfig.SPEC.
        ModConfig config = mod.getConfigs().getFirst();
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertSame(ColorConfig.SPEC, config.getSpec());
        assertEquals(26, ours(BuiltInRegistries.ITEM));
        assertEquals(11, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(5, ours(BuiltInRegistries.MOB_EFFECT));
    }

    @Test
    void a3ColourAttributesOnVanillaCreatures() {
        Husk husk = EntityType.HUSK.create(level);
        // POWER, RESIST and AREA default to 1 as multipliers, while MIX and WHITE default to 0.
        assertEquals(1, husk.getAttributeValue(ColorRegistries.POWER));
        assertEquals(1, husk.getAttributeValue(ColorRegistries.RESIST));
        assertEquals(1, husk.getAttributeValue(ColorRegistries.AREA));
        assertEquals(0, husk.getAttributeValue(ColorRegistries.MIX));
        assertEquals(0, husk.getAttributeValue(ColorRegistries.WHITE));
        // With default attributes, area() gives 1 for a husk.
        assertEquals(1, ColorRegistries.area(husk));
    }

    @Test
    void a5FourteenSpellsAndTheNameResolver() {
        assertEquals(14, ours(SpellRegistry.REGISTRY));
        // Each listed name must resolve to a spell that reports that same name.
        for (String name : ColorRegistries.SPELL_NAMES)
            assertEquals(name, ColorRegistries.spell(name).getSpellName());
        assertInstanceOf(CrushingMawSpell.class, ColorRegistries.spell("crushing_maw"));
        // "giant_fist" resolves to the very same instance as the RED spell.
        assertSame(ColorRegistries.RED.get(), ColorRegistries.spell("giant_fist"));
    }

    @Test
    void a8EntityTypesCreateMobsWithTheirTables() {
        ColorfulAmalgam amalgam = ColorRegistries.AMALGAM.get().create(level);
        // The created amalgam's max health base equals the value in its own attribute table.
        assertEquals(ColorfulAmalgam.attributes().build().getBaseValue(Attributes.MAX_HEALTH),
                amalgam.getAttributeBaseValue(Attributes.MAX_HEALTH));
        assertTrue(amalgam.getAttributes().hasAttribute(ColorRegistries.POWER));
    }

    @Test
    void a9ParticlesSoundsAndProcessorRegistered() {
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(ResourceLocation.parse("torlania:droplet")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(ResourceLocation.parse("torlania:paint_strike")));
        // Exactly three sound events are registered under the namespace.
        assertEquals(3, ours(BuiltInRegistries.SOUND_EVENT));
        assertSame(ColorRegistries.HANGING.get(),
                BuiltInRegistries.STRUCTURE_PROCESSOR.get(ResourceLocation.parse("torlania:hanging")));
    }
}
