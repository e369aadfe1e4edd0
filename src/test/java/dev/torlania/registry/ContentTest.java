/*
 * Checks the loaded mod's content against the running host. It covers the color school and spell
 * power, effect modifiers, attachments across respawn and save/load, item attributes and stack
 * sizes, the spawn egg, tooltip text and styles, the creative tab, and the dye-washing cauldron.
 * All tests share the server level from Host.level(). player() makes a fake player inside that
 * level, and use() acts out a right-click on a block's top face for the spawn egg and cauldron
 * tests. Both of those tests overwrite (0, 1, 0), so each one sets the block it needs before using
 * it.
 */
package dev.torlania.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.entity.artist.ApprenticeArtist;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs A4, A6, A7, A11-A14: the school, effects, attachments, items, tab and cauldron as the loaded mod has them. */
class ContentTest {
    private final ServerLevel level = Host.level();

    /**
     * Adds the player to the level, so server ticks process it, as the held-item attribute check
     * needs.
     */
    private ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        level.addFreshEntity(player);
        return player;
    }

    @Test
    void a4ColourSpellPowerFollowsColorSpellPower() {
        // The husk is never added to the level; its attributes are read directly.
        Husk husk = EntityType.HUSK.create(level);
        AbstractSpell red = ColorRegistries.RED.get();
        assertSame(ColorRegistries.SCHOOL.get(), red.getSchoolType());
        assertEquals(ResourceLocation.parse("torlania:color_magic"), ColorRegistries.SCHOOL.get().getId());
        float plain = red.getSpellPower(1, husk);
        husk.getAttribute(ColorRegistries.POWER).setBaseValue(2);
        // Doubling the POWER base value doubles spell power, so a plain value of 1.0 becomes 2.0.
        assertEquals(2 * plain, red.getSpellPower(1, husk), 1e-4);
    }

    @Test
    void a6EffectsCarryTheirModifiers() {
        Husk husk = EntityType.HUSK.create(level);
        double attack = husk.getAttributeValue(Attributes.ATTACK_DAMAGE);
        husk.addEffect(new MobEffectInstance(ColorRegistries.CRIMSON_FURY, 200));
        // CRIMSON_FURY scales attack damage by 1.08, so a base of 3.0 reads 3.24.
        assertEquals(attack * 1.08, husk.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        husk.addEffect(new MobEffectInstance(ColorRegistries.PAINT_HOLD, 200));
        // PAINT_HOLD drives movement speed to exactly zero.
        assertEquals(0, husk.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    @Test
    void a7LastColourSurvivesDeathAndColoursAreSaved() {
        ServerPlayer dead = player();
        // LAST_COLOR holds a BaseColor ordinal; GREEN's is 1, as the check after respawn shows.
        dead.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        dead.getData(ColorRegistries.COLORS).hit(BaseColor.RED, 1, 0, 200, 0);
        ServerPlayer respawned = player();
        // false makes this a death respawn rather than a full copy of the old player.
        respawned.restoreFrom(dead, false);
        assertEquals(1, respawned.getData(ColorRegistries.LAST_COLOR));
        // Paint is not carried over, so the respawned player has no COLORS attachment at all.
        assertFalse(respawned.hasData(ColorRegistries.COLORS));

        Husk husk = EntityType.HUSK.create(level);
        ColorData data = husk.getData(ColorRegistries.COLORS);
        data.hit(BaseColor.RED, 1.5, level.getGameTime(), 200, 0);
        // Both hits land at the current game time with a 200-tick duration.
        data.hit(BaseColor.BLUE, .08, level.getGameTime(), 200, 0);
        CompoundTag saved = new CompoundTag();
        husk.save(saved);
        Husk loaded = EntityType.HUSK.create(level);
        loaded.load(saved);
        ColorData back = loaded.getData(ColorRegistries.COLORS);
        // After reloading, RED holds a single stack of 1.5.
        assertEquals(List.of(1.5), back.component(BaseColor.RED).stacks());
        assertEquals(data.state(), back.state());
        assertEquals(data.expiresAt, back.expiresAt);
    }

    @Test
    void a11ItemsCarryTheirProperties() {
        ServerPlayer player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ColorItems.GREAT_BRUSH.get()));
        // One server tick lets the player's held-item attribute modifiers take effect before they
        // are read.
        level.getServer().tickServer();
        // With a base of 1, the great brush adds 15% to POWER and 30% to AREA.
        assertEquals(1.15, player.getAttributeValue(ColorRegistries.POWER), 1e-9);
        assertEquals(1.3, player.getAttributeValue(ColorRegistries.AREA), 1e-9);
        assertEquals(1, new ItemStack(ColorItems.DRIED_PAINT_BELT.get()).getMaxStackSize());
        assertEquals(592, new ItemStack(ColorItems.ARTIST_CHESTPLATE.get()).getMaxDamage());

        // A spawn egg used on the floor's top face sets its artist on the floor, dressed, and is used up.
        BlockPos floor = new BlockPos(0, 1, 0);
        // Stone at y = 1 puts the top face at y = 2, which is where the artist should stand.
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack egg = new ItemStack(ColorItems.APPRENTICE_SPAWN_EGG.get());
        use(player, egg, floor);
        // get(0) throws if the egg spawned nothing above the floor.
        ApprenticeArtist artist = level.getEntitiesOfClass(ApprenticeArtist.class, new AABB(floor.above())).get(0);
        assertEquals(2, artist.getY());
        assertFalse(artist.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        // A survival-mode use shrinks the single egg to an empty stack.
        assertTrue(egg.isEmpty());
    }

    @Test
    void a12LoreLinesAndTheirStylesInTheEnglishOfTheLanguageFile() {
        // A tooltip built with no player and the empty context.
        List<Component> tooltip = new ItemStack(ColorItems.DRIED_PAINT_BELT.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        // The first line is the item name; the four lore lines follow it.
        assertEquals(List.of("Dried Paint Belt",
                "Your color spells paint black stains instead of colors and deal more damage.",
                "Color spells cost more mana.", "Three black stains set a creature off.", "Worn as a belt."),
                tooltip.stream().map(Component::getString).toList());
        assertEquals(ChatFormatting.DARK_PURPLE.getColor(), tooltip.get(1).getStyle().getColor());
        assertEquals(ChatFormatting.RED.getColor(), tooltip.get(3).getStyle().getColor());
        assertTrue(tooltip.get(4).getStyle().isItalic());
    }

    @Test
    void a13TabListsTheItemsThenTheScrolls() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("torlania:color_magic"));
        // The tab has no display items until buildContents has run.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        List<ItemStack> shown = List.copyOf(tab.getDisplayItems());
        // The 26 mod items come first, followed by 58 spell scroll stacks.
        assertEquals(26 + 58, shown.size());
        // The first 26 entries follow ColorItems.all() order exactly.
        assertEquals(ColorItems.all().stream().map(item -> item.get()).toList(),
                shown.subList(0, 26).stream().map(ItemStack::getItem).toList());
        ItemStack last = shown.getLast();
        // The last entry is a scroll whose first spell slot holds INK_STRIKE.
        assertEquals(ColorRegistries.INK_STRIKE.get(), ISpellContainer.get(last).getSpellAtIndex(0).getSpell());
        assertTrue(SpellRegistry.REGISTRY.containsKey(ResourceLocation.parse("torlania:white_ink_strike")));
    }

    @Test
    void a14WaterCauldronWashesTheDyeOut() {
        BlockPos pos = new BlockPos(0, 1, 0);
        // The cauldron starts at water level 2, enough for two washes.
        level.setBlockAndUpdate(pos, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 2));
        ServerPlayer player = player();
        // A player uses dyed items on the cauldron: each comes out undyed, a level of water at a time,
        // and the last level used leaves the cauldron empty.
        ItemStack brush = ColorItems.dyed(ColorItems.GREAT_BRUSH.get(), 0xFF0000);
        // The first wash removes the dye and lowers the water from 2 to 1.
        assertTrue(use(player, brush, pos).consumesAction());
        assertFalse(brush.has(DataComponents.DYED_COLOR));
        assertEquals(1, level.getBlockState(pos).getValue(LayeredCauldronBlock.LEVEL));
        ItemStack helmet = ColorItems.dyed(ColorItems.ARTIST_HELMET.get(), 0x00FF00);
        assertTrue(use(player, helmet, pos).consumesAction());
        assertFalse(helmet.has(DataComponents.DYED_COLOR));
        // Washing at level 1 turns the block into a plain empty cauldron.
        assertSame(Blocks.CAULDRON, level.getBlockState(pos).getBlock());
    }

    /** The player, the stack in hand, uses it on the top face of the block. */
    private static InteractionResult use(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // UseOnContext takes its item from the player's hand, so the stack has to be held first.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit sits at the block's center on its UP face.
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }
}
