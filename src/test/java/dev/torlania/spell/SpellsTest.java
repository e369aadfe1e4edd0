package dev.torlania.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PaintDash;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs C1-C14: the colour spells cast through the spell mod's cast flow, and what they fly, open and paint. */
class SpellsTest {
    private final ServerLevel level = Host.level();

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** A still, floating husk with 1000 health and no armour at (x, 2, z). */
    private Husk husk(double x, double z) {
        Husk husk = EntityType.HUSK.create(level);
        husk.setPos(x, 2, z);
        husk.setNoAi(true);
        husk.setNoGravity(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.setHealth(1000);
        level.addFreshEntity(husk);
        return husk;
    }

    /** A floating player at (0.5, 2, z) looking along +x, with 1000 mana. */
    private ServerPlayer player(double z) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        player.setPos(0.5, 2, z);
        player.setNoGravity(true);
        player.setYRot(-90);
        player.setXRot(0);
        player.yHeadRot = -90;
        level.addFreshEntity(player);
        player.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(1000);
        magic(player).setMana(1000);
        return player;
    }

    private ServerPlayer player(double z, BaseColor last) {
        ServerPlayer player = player(z);
        player.setData(ColorRegistries.LAST_COLOR, last.ordinal());
        return player;
    }

    private void floor(int fromX, int toX, int fromZ, int toZ) {
        for (int x = fromX; x <= toX; x++)
            for (int z = fromZ; z <= toZ; z++)
                level.setBlockAndUpdate(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState());
    }

    private static void wear(LivingEntity wearer, String slot, Item item) {
        CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler(slot).orElseThrow().getStacks()
                .setStackInSlot(0, new ItemStack(item));
    }

    private static MagicData magic(LivingEntity caster) {
        return MagicData.getPlayerMagicData(caster);
    }

    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    private static int cooldown(ServerPlayer player, AbstractSpell spell) {
        return magic(player).getPlayerCooldowns().getCooldownRemaining(spell);
    }

    private boolean cast(AbstractSpell spell, int spellLevel, ServerPlayer player) {
        return spell.attemptInitiateCast(ItemStack.EMPTY, spellLevel, level, player, CastSource.SPELLBOOK, true, "mainhand");
    }

    private <T extends Entity> List<T> live(Class<T> type) {
        return level.getEntitiesOfClass(type, new AABB(-64, -64, -64, 64, 64, 64), e -> !e.isRemoved());
    }

    // ------------------------------------------------------------------ C1 strokes

    @Test
    void c1RedStrokeFliesHitsAndPaintsAndRemembersRed() {
        ServerPlayer player = player(0.5);
        Husk husk = husk(6.5, 0.5);
        assertTrue(cast(ColorRegistries.RED.get(), 1, player));
        assertEquals(20, cooldown(player, ColorRegistries.RED.get()));
        assertEquals(1000 - 12, magic(player).getMana(), 1e-3);
        assertEquals(BaseColor.RED, BaseColorSpell.remembered(player));
        tick(6);
        assertEquals(2.8, 1000 - husk.getHealth(), 1e-3);
        assertEquals(List.of(1.0), paint(husk).component(BaseColor.RED).stacks());
    }

    @Test
    void c1AreaBonusBurstsOverVisibleNeighboursAndWhiteChanceWhitens() {
        ServerPlayer player = player(0.5);
        player.getAttribute(ColorRegistries.AREA).setBaseValue(1.3);
        Husk hit = husk(6.5, 0.5);
        Husk near = husk(6.5, 2.0);
        Husk far = husk(6.5, 4.5);
        assertTrue(cast(ColorRegistries.GREEN.get(), 1, player));
        tick(6);
        for (Husk painted : List.of(hit, near)) {
            assertEquals(List.of(0.07), paint(painted).component(BaseColor.GREEN).stacks().stream()
                    .map(p -> Math.round(p * 1e6) / 1e6).toList());
            assertEquals(2.8, 1000 - painted.getHealth(), 1e-3);
        }
        assertTrue(paint(far).isEmpty());

        ServerPlayer white = player(20.5);
        white.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        Husk target = husk(6.5, 20.5);
        assertTrue(cast(ColorRegistries.BLUE.get(), 1, white));
        tick(6);
        assertEquals(ColorState.WHITE, paint(target).state());
    }

    // ------------------------------------------------------------------ C2 mana gate

    @Test
    void c2BeltTriplesTheCostTheGateChecks() {
        ServerPlayer player = player(0.5);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        magic(player).setMana(100);
        assertFalse(cast(ColorRegistries.DASH.get(), 1, player));
        assertEquals(100, magic(player).getMana(), 1e-3);
        assertTrue(cast(ColorRegistries.RED.get(), 1, player));
        assertEquals(100 - 36, magic(player).getMana(), 1e-3);
    }

    @Test
    void c2FlowerRingCoversTheBeltSurchargeOnlyWithDyesAndScrollsAreNeverRefused() {
        ServerPlayer player = player(0.5);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        wear(player, "ring", ColorItems.FLOWER_RING.get());
        magic(player).setMana(20);
        AbstractSpell red = ColorRegistries.RED.get();
        CastResult refused = red.canBeCastedBy(1, CastSource.SPELLBOOK, magic(player), player);
        assertFalse(refused.isSuccess());
        assertEquals("ui.irons_spellbooks.cast_error_mana", refused.message.getString());
        assertEquals(ChatFormatting.RED.getColor(), refused.message.getStyle().getColor());

        player.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 1));
        assertTrue(cast(red, 1, player));
        assertEquals(20, magic(player).getMana(), 1e-3);
        assertTrue(player.getInventory().items.get(0).isEmpty());

        magic(player).setMana(0);
        assertTrue(red.canBeCastedBy(1, CastSource.SCROLL, magic(player), player).isSuccess());
        // Below the unbelted cost the host's own check refuses, ring or not.
        player.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 64));
        assertFalse(red.canBeCastedBy(1, CastSource.SPELLBOOK, magic(player), player).isSuccess());
    }

    // ------------------------------------------------------------------ C3 levels, rarities, costs

    @Test
    void c3ScrollCastsAtItsOwnLevelAndSpendsNoMana() {
        ServerPlayer player = player(0.5);
        Husk husk = husk(6.5, 0.5);
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(ColorRegistries.RED.get(), 3, scroll);
        player.setItemInHand(InteractionHand.MAIN_HAND, scroll);
        scroll.use(level, player, InteractionHand.MAIN_HAND);
        tick(6);
        assertEquals(4.76, 1000 - husk.getHealth(), 1e-3);
        assertEquals(1.7, paint(husk).component(BaseColor.RED).stacks().get(0), 1e-9);
        assertEquals(1000, magic(player).getMana(), 1e-3);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(0, cooldown(player, ColorRegistries.RED.get()));
    }

    @Test
    void c3FiveLevelSpellsStepARarityALevelAndMasterworksAreLegendaryOnly() {
        BaseColorSpell maw = (BaseColorSpell) ColorRegistries.MAW_SPELL.get();
        assertEquals(5, maw.getMaxLevel());
        assertEquals(SpellRarity.RARE, maw.getRarity(3));
        assertEquals(SpellRarity.COMMON, maw.getRarity(0));
        assertEquals(SpellRarity.LEGENDARY, maw.getRarity(9));
        assertEquals(4, maw.getMinLevelForRarity(SpellRarity.EPIC));
        assertEquals(120 + 20 * 4, maw.getManaCost(5));
        assertEquals(maw.getManaCost(5), maw.getManaCost(7));
        assertEquals(120, maw.getManaCost(0));

        BaseColorSpell droplets = (BaseColorSpell) ColorRegistries.DROPLETS.get();
        assertEquals(1, droplets.getMaxLevel());
        assertEquals(SpellRarity.LEGENDARY.getValue(), droplets.getMinRarity());
        assertEquals(SpellRarity.LEGENDARY, droplets.getRarity(1));
        assertEquals(1, droplets.getMinLevelForRarity(SpellRarity.LEGENDARY));
        assertEquals(0, droplets.getMinLevelForRarity(SpellRarity.EPIC));
        assertEquals(600, droplets.getManaCost(3));
        assertEquals(2400, droplets.getSpellCooldown());
        // Power does not grow with level: only the rarity multiplier does.
        assertEquals(maw.getSpellPower(1, null), maw.getSpellPower(5, null));
    }

    // ------------------------------------------------------------------ C4 Broad Stroke

    @Test
    void c4BroadStrokeArcBurstsOverEverythingInItsRadius() {
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        Husk hit = husk(6.5, 0.5);
        Husk beside = husk(6.5, 1.6);
        Husk aside = husk(6.5, 5.5);
        AbstractSpell broad = ColorRegistries.BROAD.get();
        assertTrue(cast(broad, 1, player));
        assertEquals(160, cooldown(player, broad));
        tick(8);
        for (Husk painted : List.of(hit, beside)) {
            assertEquals(2.8, 1000 - painted.getHealth(), 1e-3);
            assertEquals(2, paint(painted).component(BaseColor.GREEN).count());
        }
        assertTrue(paint(aside).isEmpty());
        assertEquals(1000 - 30, magic(player).getMana(), 1e-3);
    }

    // ------------------------------------------------------------------ C5 Color Carapace

    @Test
    void c5CarapaceCoatsTheCasterWhoseRedReturnsThorns() {
        ServerPlayer player = player(0.5, BaseColor.RED);
        Husk attacker = husk(1.5, 0.5);
        assertTrue(cast(ColorRegistries.CARAPACE.get(), 1, player));
        assertTrue(paint(player).carapace);
        assertEquals(List.of(1.0), paint(player).component(BaseColor.RED).stacks());
        assertEquals(400, cooldown(player, ColorRegistries.CARAPACE.get()));
        player.hurt(level.damageSources().mobAttack(attacker), 8);
        assertEquals(2, 1000 - attacker.getHealth(), 1e-3);
    }

    @Test
    void c5BlackPainterLightsABlackCoatOnItself() {
        ServerPlayer player = player(0.5, BaseColor.BLUE);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        assertTrue(cast(ColorRegistries.CARAPACE.get(), 1, player));
        assertEquals(3, paint(player).blackStacks);
        assertEquals(0, paint(player).totalStacks());
        assertTrue(paint(player).detonateAt > level.getGameTime());
    }

    // ------------------------------------------------------------------ C6 Paint Spray

    @Test
    void c6HeldSprayPulsesItsConeAndEndsWithTheCast() {
        ServerPlayer player = player(0.5, BaseColor.BLUE);
        Husk husk = husk(4.5, 0.5);
        AbstractSpell spray = ColorRegistries.SPRAY_SPELL.get();
        assertTrue(cast(spray, 1, player));
        tick(1);
        assertEquals(1, live(PaintSpray.class).size());
        assertEquals(0.7, 1000 - husk.getHealth(), 1e-3);
        assertEquals(1, paint(husk).component(BaseColor.BLUE).count());
        tick(10);
        // The next pulse of the same cast reuses the one spray (and lands 8 % harder on the blue);
        // a second stack waits its 20 ticks.
        assertEquals(1, live(PaintSpray.class).size());
        assertEquals(0.7 + 0.7 * 1.08, 1000 - husk.getHealth(), 1e-3);
        assertEquals(1, paint(husk).component(BaseColor.BLUE).count());
        tick(20);
        assertEquals(2, paint(husk).component(BaseColor.BLUE).count());
        tick(70);
        assertFalse(magic(player).isCasting());
        assertTrue(live(PaintSpray.class).isEmpty());
        assertEquals(240, cooldown(player, spray), 1);
    }

    @Test
    void c6CastingMobStopsSprayingATargetBeyondElevenBlocks() {
        MasterArtist artist = ColorRegistries.MASTER.get().create(level);
        artist.setPos(0.5, 2, 0.5);
        artist.setNoGravity(true);
        artist.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        artist.goalSelector.removeAllGoals(goal -> true);
        artist.targetSelector.removeAllGoals(goal -> true);
        artist.goalSelector.addGoal(0, new WizardAttackGoal(artist, 1, 1000, 1000)
                .setSpells(List.of(ColorRegistries.SPRAY_SPELL.get()), List.of(), List.of(), List.of()));
        level.addFreshEntity(artist);
        Husk target = husk(8.5, 0.5);
        artist.setTarget(target);
        tick(3);
        assertEquals(ColorRegistries.SPRAY_SPELL.get(), artist.getCastingSpell());
        assertEquals(1, live(PaintSpray.class).size());
        assertTrue(target.getHealth() < 1000);
        target.setPos(20.5, 2, 0.5);
        tick(2);
        assertFalse(artist.isCasting());
        assertTrue(live(PaintSpray.class).isEmpty());
    }
}
