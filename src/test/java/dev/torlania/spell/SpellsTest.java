/*
 * Integration tests that drive the colour spells through the spell mod's own cast entry points on
 * a live server level, then step the server tick by tick and check damage, mana, cooldowns, paint
 * stacks and spawned entities. Each test builds its casters and targets with the helpers below,
 * casts once or twice, and calls tick to let projectiles, clouds and jaws fly or land before
 * asserting. Husks are placed along +x in front of the caster, and a second scenario in the same
 * test sits twenty blocks further along z to keep it apart. The tick counts are chosen so each
 * assertion falls just before or just after the step it checks.
 */
package dev.torlania.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.entity.DespairBolt;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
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
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs C1-C14: the colour spells cast through the spell mod's cast flow, and what they fly, open and paint. */
class SpellsTest {
    /**
     * Every helper and test spawns into and ticks this one level, so entities made earlier in a
     * test are still there for later steps.
     */
    private final ServerLevel level = Host.level();

    private void tick(int ticks) {
        // Each call runs one full server tick, which moves projectiles, counts down casts and
        // cooldowns, and runs scheduled effects; the asserts below depend on exact tick counts
        // through this loop.
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** A still, floating husk with 1000 health and no armour at (x, 2, z). */
    private Husk husk(double x, double z) {
        // Rests entirely on Host.husk; health readings below are taken as 1000 minus current
        // health to get the damage dealt.
        return Host.husk(level, x, z);
    }

    /** A floating player at (0.5, 2, z) looking along +x, with 1000 mana. */
    private ServerPlayer player(double z) {
        // A fresh random UUID for each call lets one test hold two independent players without
        // their data attachments mixing.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        player.setPos(0.5, 2, z);
        player.setNoGravity(true);
        // A yaw of -90 with zero pitch, mirrored on the head rotation, aims look-based targeting
        // straight down +x at the husks placed at x 4.5 to 8.5.
        player.setYRot(-90);
        player.setXRot(0);
        player.yHeadRot = -90;
        level.addFreshEntity(player);
        // Max mana and current mana are both put at 1000 so each mana assertion reads as 1000
        // minus the cost, for example 1000 - 12 after a level-1 red stroke.
        player.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(1000);
        magic(player).setMana(1000);
        return player;
    }

    private ServerPlayer player(double z, BaseColor last) {
        ServerPlayer player = player(z);
        // The colour is stored as its ordinal in the LAST_COLOR attachment; the stroke-colour
        // spells (Broad Stroke, Carapace, Spray, Dash, Despair, Maw) then act in that colour, as
        // the green and red asserts below show.
        player.setData(ColorRegistries.LAST_COLOR, last.ordinal());
        return player;
    }

    private void floor(int fromX, int toX, int fromZ, int toZ) {
        // Stone goes in at y 1, so its top face is at y 2 where husks and players float; only the
        // portrait, droplet, maw and white-ink tests lay it, because they need ground under them.
        for (int x = fromX; x <= toX; x++)
            for (int z = fromZ; z <= toZ; z++)
                level.setBlockAndUpdate(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState());
    }

    private static void wear(LivingEntity wearer, String slot, Item item) {
        // Fills slot 0 of the named Curios slot; orElseThrow fails the test at once if the wearer
        // has no Curios inventory or no such slot type.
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
        // The remaining cooldown is in ticks, so the 20 after a red stroke is one second.
        return magic(player).getPlayerCooldowns().getCooldownRemaining(spell);
    }

    private boolean cast(AbstractSpell spell, int spellLevel, ServerPlayer player) {
        // Casts as from a spell book with an empty item stack; the result is whether the cast was
        // started, which is false when the mana or targeting check refuses it.
        return spell.attemptInitiateCast(ItemStack.EMPTY, spellLevel, level, player, CastSource.SPELLBOOK, true, "mainhand");
    }

    private <T extends Entity> List<T> live(Class<T> type) {
        // A 128-block box around the origin covers every spawn point used here, and the filter
        // drops entities already discarded so a finished spray or rain counts as gone.
        return level.getEntitiesOfClass(type, new AABB(-64, -64, -64, 64, 64, 64), e -> !e.isRemoved());
    }

    // ------------------------------------------------------------------ C1 strokes

    @Test
    void c1RedStrokeFliesHitsAndPaintsAndRemembersRed() {
        ServerPlayer player = player(0.5);
        Husk husk = husk(6.5, 0.5);
        // One level-1 red stroke: 12 mana, a 20-tick cooldown, and red recorded as the caster's
        // last colour.
        assertTrue(cast(ColorRegistries.RED.get(), 1, player));
        assertEquals(20, cooldown(player, ColorRegistries.RED.get()));
        assertEquals(1000 - 12, magic(player).getMana(), 1e-3);
        assertEquals(BaseColor.RED, BaseColorSpell.remembered(player));
        // Six ticks give the stroke time to cross the six blocks to the husk at x 6.5, after which
        // it has taken 2.8 damage and one red stack of potency 1.0.
        tick(6);
        assertEquals(2.8, 1000 - husk.getHealth(), 1e-3);
        assertEquals(List.of(1.0), paint(husk).component(BaseColor.RED).stacks());
    }

    @Test
    void c1AreaBonusBurstsOverVisibleNeighboursAndWhiteChanceWhitens() {
        ServerPlayer player = player(0.5);
        // An area value above 1 makes the stroke burst on impact; the tooltip test below pins that
        // 1.3 gives a radius of 2.
        player.getAttribute(ColorRegistries.AREA).setBaseValue(1.3);
        Husk hit = husk(6.5, 0.5);
        // The near husk is 1.5 blocks from the hit one, inside the burst, and the far one is 4
        // blocks away, outside it, so only the first two get paint and damage.
        Husk near = husk(6.5, 2.0);
        Husk far = husk(6.5, 4.5);
        assertTrue(cast(ColorRegistries.GREEN.get(), 1, player));
        tick(6);
        for (Husk painted : List.of(hit, near)) {
            assertEquals(1, paint(painted).component(BaseColor.GREEN).count());
            // A single green stack of 0.07 on each husk, the same potency whether struck directly
            // or by the burst.
            assertEquals(0.07, paint(painted).component(BaseColor.GREEN).sum(), 1e-9);
            assertEquals(2.8, 1000 - painted.getHealth(), 1e-3);
        }
        assertTrue(paint(far).isEmpty());

        ServerPlayer white = player(20.5);
        // A white chance of 1.0 makes the whitening certain, so a blue stroke still leaves the
        // target in the WHITE state.
        white.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        Husk target = husk(6.5, 20.5);
        assertTrue(cast(ColorRegistries.BLUE.get(), 1, white));
        tick(6);
        assertEquals(ColorState.WHITE, paint(target).state());
    }

    @Test
    void c1MixChanceAddsASecondDifferentColourAtItsOwnPotency() {
        ServerPlayer player = player(0.5);
        // The Rainbow Palette in the spell book slot adds 0.33 to a 0.67 mix chance (a sure mix) and 10% colour power.
        player.getAttribute(ColorRegistries.MIX).setBaseValue(0.67);
        wear(player, "spellbook", ColorItems.RAINBOW_PALETTE.get());
        Husk husk = husk(6.5, 0.5);
        assertTrue(cast(ColorRegistries.RED.get(), 1, player));
        tick(6);
        ColorData data = paint(husk);
        // The red stroke's 1.0 potency with the palette's 10 % power gives 1.1.
        assertEquals(1.1, data.component(BaseColor.RED).sum(), 1e-6);
        // Green (0.07) or blue (0.08) as the second colour, each at its own level-1 potency, 10% up.
        assertTrue(data.state() == ColorState.YELLOW || data.state() == ColorState.MAGENTA);
        double second = data.component(BaseColor.GREEN).sum() + data.component(BaseColor.BLUE).sum();
        assertEquals(data.state() == ColorState.YELLOW ? 0.077 : 0.088, second, 1e-6);
        // Taken off, the palette takes its mix chance and power with it.
        CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("spellbook").orElseThrow().getStacks()
                .setStackInSlot(0, ItemStack.EMPTY);
        // With the palette gone the mix chance falls back to the base attribute and POWER to 1.0,
        // which proves the curio's bonuses were attribute modifiers removed with the item.
        assertEquals(0.67, ColorRegistries.mixChance(player), 1e-9);
        assertEquals(1.0, player.getAttributeValue(ColorRegistries.POWER), 1e-9);
    }

    /** Each tooltip line as its key and arguments. */
    private static List<String> lines(List<MutableComponent> info) {
        // Every line is cast to TranslatableContents, so a tooltip line of any other kind throws
        // here and fails the test; Arrays.toString turns the arguments into the bracketed form
        // such as "[2.8]".
        return info.stream().map(line -> (TranslatableContents) line.getContents())
                .map(t -> t.getKey() + Arrays.toString(t.getArgs())).toList();
    }

    @Test
    void c1TooltipNamesAreaDamageAndRadiusOnlyForABurstingStroke() {
        ServerPlayer player = player(0.5);
        AbstractSpell red = ColorRegistries.RED.get();
        // Without an area bonus the level-1 red tooltip shows plain damage, its effect value and a
        // 10-second effect length, and no radius line.
        assertEquals(List.of("ui.irons_spellbooks.damage[2.8]", "ui.torlania.effect.red[0.7]",
                "ui.irons_spellbooks.effect_length[10s]"), lines(red.getUniqueInfo(1, player)));
        player.getAttribute(ColorRegistries.AREA).setBaseValue(1.3);
        // At area 1.3 and level 3 the damage line switches to the area form at 4.76, which is 2.8
        // times 1.7, and a radius line of 2 is added right after it.
        assertEquals(List.of("ui.irons_spellbooks.aoe_damage[4.76]", "ui.irons_spellbooks.radius[2]",
                "ui.torlania.effect.red[1.2]", "ui.irons_spellbooks.effect_length[10s]"),
                lines(red.getUniqueInfo(3, player)));
    }

    // ------------------------------------------------------------------ C2 mana gate

    @Test
    void c2BeltTriplesTheCostTheGateChecks() {
        ServerPlayer player = player(0.5);
        // Per the name, the belt triples the cost the gate checks: a level-1 red stroke costs 36
        // instead of 12, and the dash's 80 becomes 240.
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        magic(player).setMana(100);
        // 240 is above the 100 available, so the dash is refused and no mana is spent.
        assertFalse(cast(ColorRegistries.DASH.get(), 1, player));
        assertEquals(100, magic(player).getMana(), 1e-3);
        // 36 fits under 100, so red is cast and leaves 64.
        assertTrue(cast(ColorRegistries.RED.get(), 1, player));
        assertEquals(100 - 36, magic(player).getMana(), 1e-3);
    }

    @Test
    void c2FlowerRingCoversTheBeltSurchargeOnlyWithDyesAndScrollsAreNeverRefused() {
        ServerPlayer player = player(0.5);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        wear(player, "ring", ColorItems.FLOWER_RING.get());
        // 20 mana lies between red's plain cost of 12 and its belted cost of 36, the window where
        // the ring matters.
        magic(player).setMana(20);
        AbstractSpell red = ColorRegistries.RED.get();
        // With no dye in the inventory the spell's own check refuses, using the host's mana-error
        // key shown in red.
        CastResult refused = red.canBeCastedBy(1, CastSource.SPELLBOOK, magic(player), player);
        assertFalse(refused.isSuccess());
        assertEquals("ui.irons_spellbooks.cast_error_mana", ((TranslatableContents) refused.message.getContents()).getKey());
        assertEquals(ChatFormatting.RED.getColor(), refused.message.getStyle().getColor());

        player.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 1));
        // One red dye covers the surcharge: the cast succeeds, mana stays at 20 and the dye stack
        // is used up.
        assertTrue(cast(red, 1, player));
        assertEquals(20, magic(player).getMana(), 1e-3);
        assertTrue(player.getInventory().items.get(0).isEmpty());

        magic(player).setMana(0);
        // A scroll cast passes the check with zero mana.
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
        // The scroll is inscribed with red at level 3 and used from the main hand, the path a
        // player takes, not the cast helper.
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(ColorRegistries.RED.get(), 3, scroll);
        player.setItemInHand(InteractionHand.MAIN_HAND, scroll);
        scroll.use(level, player, InteractionHand.MAIN_HAND);
        tick(6);
        // Level 3 raises the damage from 2.8 to 4.76 and the red stack to 1.7, both 1.7 times the
        // level-1 values.
        assertEquals(4.76, 1000 - husk.getHealth(), 1e-3);
        assertEquals(1.7, paint(husk).component(BaseColor.RED).stacks().get(0), 1e-9);
        // A scroll spends no mana, is used up from the hand, and puts red on no cooldown.
        assertEquals(1000, magic(player).getMana(), 1e-3);
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(0, cooldown(player, ColorRegistries.RED.get()));
    }

    @Test
    void c3FiveLevelSpellsStepARarityALevelAndMasterworksAreLegendaryOnly() {
        BaseColorSpell maw = (BaseColorSpell) ColorRegistries.MAW_SPELL.get();
        assertEquals(5, maw.getMaxLevel());
        // Five levels map one rarity each: level 3 is rare, level 4 the first epic, and a level 9
        // read past the maximum still gives legendary, while 0 gives common.
        assertEquals(SpellRarity.RARE, maw.getRarity(3));
        assertEquals(SpellRarity.COMMON, maw.getRarity(0));
        assertEquals(SpellRarity.LEGENDARY, maw.getRarity(9));
        assertEquals(4, maw.getMinLevelForRarity(SpellRarity.EPIC));
        // Cost climbs 20 per level from 120; level 5 gives 120 + 80 = 200, level 7 is held at the
        // level-5 cost, and level 0 is held at 120.
        assertEquals(120 + 20 * 4, maw.getManaCost(5));
        assertEquals(maw.getManaCost(5), maw.getManaCost(7));
        assertEquals(120, maw.getManaCost(0));

        BaseColorSpell droplets = (BaseColorSpell) ColorRegistries.DROPLETS.get();
        assertEquals(1, droplets.getMaxLevel());
        // A masterwork has a single level and legendary as its lowest rarity, so its only level is
        // legendary and no level reaches epic on its own.
        assertEquals(SpellRarity.LEGENDARY.getValue(), droplets.getMinRarity());
        assertEquals(SpellRarity.LEGENDARY, droplets.getRarity(1));
        assertEquals(1, droplets.getMinLevelForRarity(SpellRarity.LEGENDARY));
        assertEquals(0, droplets.getMinLevelForRarity(SpellRarity.EPIC));
        // The cost stays at 600 for a level above its maximum, and the cooldown is 2400 ticks.
        assertEquals(600, droplets.getManaCost(3));
        assertEquals(2400, droplets.getSpellCooldown());
        // Power does not grow with level: only the rarity multiplier does.
        assertEquals(maw.getSpellPower(1, null), maw.getSpellPower(5, null));
    }

    // ------------------------------------------------------------------ C4 Broad Stroke

    @Test
    void c4BroadStrokeArcBurstsOverEverythingInItsRadius() {
        // The remembered colour is green, so Broad Stroke paints green without the caster choosing
        // it.
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        Husk hit = husk(6.5, 0.5);
        // Beside sits 1.1 blocks from the hit husk and is inside the arc's burst; aside, 5 blocks
        // off, is not.
        Husk beside = husk(6.5, 1.6);
        Husk aside = husk(6.5, 5.5);
        AbstractSpell broad = ColorRegistries.BROAD.get();
        assertTrue(cast(broad, 1, player));
        // Broad Stroke has a 160-tick cooldown and costs 30 mana, checked once the arc has landed.
        assertEquals(160, cooldown(player, broad));
        tick(8);
        for (Husk painted : List.of(hit, beside)) {
            assertEquals(2.8, 1000 - painted.getHealth(), 1e-3);
            // Each husk in reach ends with two green stacks from this one cast.
            assertEquals(2, paint(painted).component(BaseColor.GREEN).count());
        }
        assertTrue(paint(aside).isEmpty());
        assertEquals(1000 - 30, magic(player).getMana(), 1e-3);
    }

    @Test
    void c4BlackPaintersArcStillSplashesBlackAfterASave() {
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        // With the belt on the caster paints black, the case the saved arc must keep.
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        husk(6.5, 0.5);
        assertTrue(cast(ColorRegistries.BROAD.get(), 1, player));
        PaintArc arc = live(PaintArc.class).get(0);
        // The arc is written to NBT, discarded, and rebuilt as a fresh entity from that tag, so
        // anything kept only in memory would be lost.
        CompoundTag saved = arc.saveWithoutId(new CompoundTag());
        arc.discard();
        PaintArc loaded = ColorRegistries.ARC.get().create(level);
        loaded.load(saved);
        level.addFreshEntity(loaded);
        tick(8);
        assertTrue(loaded.isRemoved());
        // The reloaded arc still lands and is removed, and the last block paint it recorded is in
        // the BLACK state, which shows the black flag outlived the save and load.
        assertEquals(ColorState.BLACK.ordinal(), BlockPaint.active(level).getLast().state());
    }

    // ------------------------------------------------------------------ C5 Color Carapace

    @Test
    void c5CarapaceCoatsTheCasterWhoseRedReturnsThorns() {
        ServerPlayer player = player(0.5, BaseColor.RED);
        Husk attacker = husk(1.5, 0.5);
        assertTrue(cast(ColorRegistries.CARAPACE.get(), 1, player));
        // Carapace paints the caster itself, setting the carapace flag and one red stack of 1.0,
        // with a 400-tick cooldown.
        assertTrue(paint(player).carapace);
        assertEquals(List.of(1.0), paint(player).component(BaseColor.RED).stacks());
        assertEquals(400, cooldown(player, ColorRegistries.CARAPACE.get()));
        // The attacker is passed as the damage source so the red coat's thorns have someone to
        // strike; an 8-point hit returns 2 to the husk.
        player.hurt(level.damageSources().mobAttack(attacker), 8);
        assertEquals(2, 1000 - attacker.getHealth(), 1e-3);
    }

    @Test
    void c5BlackPainterLightsABlackCoatOnItself() {
        ServerPlayer player = player(0.5, BaseColor.RED);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        assertTrue(cast(ColorRegistries.CARAPACE.get(), 1, player));
        // A black coat gives three black stacks, leaves no colour stacks, and sets a detonation
        // time still ahead of the current game time.
        assertEquals(3, paint(player).blackStacks);
        assertEquals(0, paint(player).totalStacks());
        assertTrue(paint(player).detonateAt > level.getGameTime());
        // Its tooltip names the blast (red's worth 1 x 3, scaled by 0.7) instead of the buffs, and no effect length.
        assertEquals(List.of("ui.irons_spellbooks.aoe_damage[2.1]", "ui.irons_spellbooks.radius[4]"),
                lines(ColorRegistries.CARAPACE.get().getUniqueInfo(1, player)));
    }

    // ------------------------------------------------------------------ C6 Paint Spray

    @Test
    void c6HeldSprayPulsesItsConeAndEndsWithTheCast() {
        ServerPlayer player = player(0.5, BaseColor.BLUE);
        // The husk at x 4.5 stands inside the spray's cone in front of the caster.
        Husk husk = husk(4.5, 0.5);
        AbstractSpell spray = ColorRegistries.SPRAY_SPELL.get();
        assertTrue(cast(spray, 1, player));
        // One tick is enough for the first pulse: the spray entity exists, the husk has taken 0.7
        // damage and one blue stack.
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
        // Twenty more ticks, 31 after the cast, let the second blue stack land.
        tick(20);
        assertEquals(2, paint(husk).component(BaseColor.BLUE).count());
        // Seventy more ticks, 101 in all, run past the end of the held cast, so the caster is no
        // longer casting, the spray is gone and the 240-tick cooldown has started, within one
        // tick.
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
        // Emptying both goal selectors and then adding back only the attack goal leaves that goal,
        // limited to the spray, as the only thing driving the artist.
        artist.goalSelector.removeAllGoals(goal -> true);
        artist.targetSelector.removeAllGoals(goal -> true);
        // Movement speed was set to zero above so the artist cannot close in; only the target's
        // distance decides whether it keeps spraying.
        artist.goalSelector.addGoal(0, new WizardAttackGoal(artist, 1, 1000, 1000)
                .setSpells(List.of(ColorRegistries.SPRAY_SPELL.get()), List.of(), List.of(), List.of()));
        level.addFreshEntity(artist);
        Husk target = husk(8.5, 0.5);
        artist.setTarget(target);
        // Three ticks let the goal start the cast; the spray exists and the target 8 blocks away
        // has already lost health.
        tick(3);
        assertEquals(ColorRegistries.SPRAY_SPELL.get(), artist.getCastingSpell());
        assertEquals(1, live(PaintSpray.class).size());
        assertTrue(target.getHealth() < 1000);
        // Moving the target to 20 blocks, past eleven, makes the cast stop within two ticks and
        // the spray disappear.
        target.setPos(20.5, 2, 0.5);
        tick(2);
        assertFalse(artist.isCasting());
        assertTrue(live(PaintSpray.class).isEmpty());
    }

    // ------------------------------------------------------------------ C7 Desaturation

    @Test
    void c7DesaturationGreysAPaintedTargetBuffsTheCasterAndRefundsMana() {
        ServerPlayer player = player(0.5);
        Husk husk = husk(6.5, 0.5);
        // The husk gets one red stack of 1.0 first, so Desaturation has colour to drain.
        ColorStateManager.paint(husk, husk, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 1);
        magic(player).setMana(500);
        // Cast at level 3 with 500 mana so the cost and the refund can both be seen in the final
        // total.
        assertTrue(cast(ColorRegistries.DESATURATION.get(), 3, player));
        assertTrue(ColorStateManager.isGray(husk));
        assertEquals(0, paint(husk).totalStacks());
        MobEffectInstance fury = player.getEffect(ColorRegistries.CRIMSON_FURY);
        // Draining red gives the caster Crimson Fury at amplifier 2 for 300 ticks; with no green
        // drained there is no Verdant Stride.
        assertEquals(2, fury.getAmplifier());
        assertEquals(300, fury.getDuration());
        assertFalse(player.hasEffect(ColorRegistries.VERDANT_STRIDE));
        // The expected total reads as 500, less the 180 cost, plus a refund of 236.
        assertEquals(500 - 180 + 236, magic(player).getMana(), 1e-3);
    }

    @Test
    void c7UnpaintedRefundIsCappedAtMaxManaAndAGreyTargetIsNoTarget() {
        ServerPlayer player = player(0.5);
        Husk husk = husk(6.5, 0.5);
        magic(player).setMana(900);
        assertTrue(cast(ColorRegistries.DESATURATION.get(), 3, player));
        // An unpainted target gives no buff, and the refund would take 900 past the 1000 maximum,
        // so mana stops at 1000.
        assertTrue(player.getActiveEffects().isEmpty());
        assertEquals(1000, magic(player).getMana(), 1e-3);

        // The grey husk is passed over by the aim, so nothing is there to drain.
        magic(player).getPlayerCooldowns().removeCooldown(ColorRegistries.DESATURATION.get().getSpellId());
        assertFalse(cast(ColorRegistries.DESATURATION.get(), 3, player));
        assertEquals(1000, magic(player).getMana(), 1e-3);
    }

    // ------------------------------------------------------------------ C8 Masterpiece Portrait

    @Test
    void c8PortraitHoldsTheSitterAfterTheLongCast() {
        // Ground under the caster and the sitter; the portrait is hung on it.
        floor(-2, 8, -2, 3);
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        Husk sitter = husk(4.5, 0.5);
        AbstractSpell portrait = ColorRegistries.PORTRAIT_SPELL.get();
        assertTrue(cast(portrait, 1, player));
        // After 29 ticks the long cast has not finished and no portrait exists; two more ticks, 31
        // in all, produce exactly one.
        tick(29);
        assertTrue(live(PortraitEntity.class).isEmpty());
        tick(2);
        List<PortraitEntity> hung = live(PortraitEntity.class);
        assertEquals(1, hung.size());
        PortraitEntity canvas = hung.get(0);
        assertEquals(sitter, canvas.sitter());
        // At power 1.0 the canvas has 40 health and a leash of 8; it costs 450 mana and leaves an
        // 1800-tick cooldown within one tick.
        assertEquals(40, canvas.getMaxHealth(), 1e-6);
        assertEquals(8, canvas.leash(), 1e-6);
        assertEquals(1000 - 450, magic(player).getMana(), 1e-3);
        assertEquals(1800, cooldown(player, portrait), 1);
        // Six hundred ticks later the portrait has expired.
        tick(600);
        assertTrue(live(PortraitEntity.class).isEmpty());
    }

    @Test
    void c8DoubledPowerHalvesTheLeashAndABossNeverSits() {
        floor(-2, 8, -2, 3);
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        // Power 2.0 doubles the canvas health to 80 and halves the leash to 4.
        player.getAttribute(ColorRegistries.POWER).setBaseValue(2.0);
        husk(4.5, 0.5);
        assertTrue(cast(ColorRegistries.PORTRAIT_SPELL.get(), 1, player));
        tick(31);
        PortraitEntity canvas = live(PortraitEntity.class).get(0);
        assertEquals(80, canvas.getMaxHealth(), 1e-6);
        assertEquals(4, canvas.leash(), 1e-6);

        ServerPlayer painter = player(20.5);
        WitherBoss wither = EntityType.WITHER.create(level);
        wither.setPos(4.5, 2, 20.5);
        // The wither gets no AI and no gravity so it stays put as a still target.
        wither.setNoAi(true);
        wither.setNoGravity(true);
        level.addFreshEntity(wither);
        // The wither's type is in the IMMUNE tag, so the portrait cast is refused and the painter
        // keeps all 1000 mana.
        assertTrue(wither.getType().is(MasterpiecePortraitSpell.IMMUNE));
        assertFalse(cast(ColorRegistries.PORTRAIT_SPELL.get(), 1, painter));
        assertEquals(1000, magic(painter).getMana(), 1e-3);
    }

    // ------------------------------------------------------------------ C9 Black Droplets

    @Test
    void c9BlackDropletsRainOnTheTargetAndStainTheUnsheltered() {
        floor(-2, 14, -4, 5);
        ServerPlayer player = player(0.5);
        Husk target = husk(8.5, 0.5);
        Husk sheltered = husk(8.5, 3.5);
        // A stone block at y 6 over x 8, z 3 roofs the sheltered husk at (8.5, 2, 3.5) but not the
        // target at z 0.5.
        level.setBlockAndUpdate(new BlockPos(8, 6, 3), Blocks.STONE.defaultBlockState());
        AbstractSpell droplets = ColorRegistries.DROPLETS.get();
        assertTrue(cast(droplets, 1, player));
        // Thirty-one ticks let the cast finish; one rain cloud of radius 9 stands on the target's
        // x at y 2, the top of the floor.
        tick(31);
        List<BlackRain> rain = live(BlackRain.class);
        assertEquals(1, rain.size());
        assertEquals(9, rain.get(0).getRadius(), 1e-6);
        assertEquals(8.5, rain.get(0).getX(), 1e-6);
        assertEquals(2, rain.get(0).getY(), 1e-6);
        tick(5);
        // Five more ticks stain the open target with one black stack, while the roofed husk and
        // the caster, 8 blocks away, get none.
        assertEquals(1, paint(target).blackStacks);
        assertEquals(0, paint(sheltered).blackStacks);
        assertEquals(0, paint(player).blackStacks);
        assertEquals(1000 - 600, magic(player).getMana(), 1e-3);
        // After 200 more ticks the rain has ended.
        tick(200);
        assertTrue(live(BlackRain.class).isEmpty());
    }

    @Test
    void c9WithoutATargetTheRainFallsWhereTheCasterLooks() {
        floor(-2, 10, -2, 3);
        ServerPlayer player = player(0.5);
        // With no husk to aim at, a 30-degree downward pitch makes the look ray meet the floor at
        // y 2, from an eye 1.62 above the feet at y 2.
        player.setXRot(30);
        assertTrue(cast(ColorRegistries.DROPLETS.get(), 1, player));
        tick(31);
        BlackRain rain = live(BlackRain.class).get(0);
        // The ray drops 1.62 over a horizontal run of 1.62 / tan 30°, about 2.81, so the rain
        // stands at about x 3.31, within 0.05.
        assertEquals(0.5 + 1.62 / Math.tan(Math.toRadians(30)), rain.getX(), 0.05);
        assertEquals(2, rain.getY(), 1e-6);
    }

    // ------------------------------------------------------------------ C10 Color Dash

    @Test
    void c10GreenDashCarriesTheCasterTwelveBlocksAndPaintsWhatItCrosses() {
        MasterArtist artist = ColorRegistries.MASTER.get().create(level);
        // The artist's goals are removed and its speed set to zero so only the dash moves it,
        // facing +x like the test players.
        artist.goalSelector.removeAllGoals(goal -> true);
        artist.targetSelector.removeAllGoals(goal -> true);
        artist.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        artist.setNoGravity(true);
        artist.setPos(0.5, 2, 0.5);
        artist.setYRot(-90);
        artist.setXRot(0);
        artist.yHeadRot = -90;
        level.addFreshEntity(artist);
        // Green is set as the artist's remembered colour, so the dash paints green.
        artist.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        Husk crossed = husk(4.5, 0.5);
        // Mobs start the cast directly, without the player's mana gate.
        artist.initiateCastSpell(ColorRegistries.DASH.get(), 1);
        tick(12);
        // Twelve ticks carry the artist to about x 12.5, twelve blocks on; the husk it crossed at
        // x 4.5 takes no damage but one green stack.
        assertEquals(12.5, artist.getX(), 1.0);
        assertEquals(1000, crossed.getHealth());
        assertEquals(1, paint(crossed).component(BaseColor.GREEN).count());

        // A player's dash latches the same stroke on the server; the player's client, in this process,
        // carries the player, and the server's player follows it and paints what it crosses.
        ServerPlayer player = player(20.5, BaseColor.GREEN);
        Husk passed = husk(4.5, 20.5);
        // A client level and a local player copied from the server player's profile, position and
        // rotation stand in for the player's own client, all in this process.
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD, Difficulty.NORMAL);
        LocalPlayer me = new LocalPlayer(clientLevel, player.getGameProfile());
        me.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        me.setNoGravity(true);
        Minecraft client = Minecraft.getInstance();
        client.setLevel(clientLevel, me);
        // The local connection is limited to this one server player, with client work run through
        // the Minecraft instance's executor.
        NetworkRegistry.connectLocalClient(p -> p == player, client::execute);
        try {
            assertTrue(cast(ColorRegistries.DASH.get(), 1, player));
            // On the server the dash stores a velocity of 1.5 along x and takes 80 mana.
            assertEquals(1.5, PaintDash.active(player).velocity.x, 1e-6);
            assertEquals(1000 - 80, magic(player).getMana(), 1e-3);
            for (int i = 0; i < 12; i++) {
                // Client and server are stepped one tick each in turn, twelve times, so the client
                // moves the player and the server copy follows.
                client.tick();
                tick(1);
            }
            assertEquals(12.5, player.getX(), 1.0);
            assertEquals(1, paint(passed).component(BaseColor.GREEN).count());
        } finally {
            // The client connection and level are torn down in finally so a failed assert still
            // leaves no client state behind.
            NetworkRegistry.disconnectLocalClient();
            client.setLevel(null, null);
        }
    }

    // ------------------------------------------------------------------ C11 Spiraling Despair

    @Test
    void c11DespairBoltStrikesThenLeapsToTheNextUnpaintedCreature() {
        ServerPlayer player = player(0.5, BaseColor.RED);
        Husk first = husk(6.5, 0.5);
        Husk second = husk(6.5, 3.0);
        Husk beyond = husk(6.5, 7.0);
        AbstractSpell spiral = ColorRegistries.SPIRAL.get();
        // Spiraling Despair starts a 900-tick cooldown.
        assertTrue(cast(spiral, 1, player));
        assertEquals(900, cooldown(player, spiral));
        tick(12);
        // Twelve ticks let the bolt strike the first husk and leap 2.5 blocks to the second; each
        // takes 14.56 damage and one red stack of 1.0.
        for (Husk struck : List.of(first, second)) {
            assertEquals(14.56, 1000 - struck.getHealth(), 1e-3);
            assertEquals(List.of(1.0), paint(struck).component(BaseColor.RED).stacks());
        }
        // The husk 4 blocks past the second is never reached, and the bolt is gone once its run is
        // over.
        assertEquals(1000, beyond.getHealth());
        assertTrue(live(DespairBolt.class).isEmpty());
    }

    @Test
    void c11BlackBoltSplashesBystandersAndTossesItsTarget() {
        ServerPlayer player = player(0.5, BaseColor.RED);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        // 1200 mana covers the belted cost of the black bolt.
        magic(player).setMana(1200);
        Husk target = husk(6.5, 0.5);
        // AI is turned back on for the target, its speed held at zero, which the upward push check
        // below relies on.
        target.setNoAi(false);
        target.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        Husk bystander = husk(6.5, 2.5);
        // Already painted, so the bolt does not leap on to it; the splash still lands.
        ColorStateManager.paint(bystander, bystander, ColorRegistries.GREEN.get(), BaseColor.GREEN, 0.07, 1);
        assertTrue(cast(ColorRegistries.SPIRAL.get(), 1, player));
        // Ticks one at a time, up to eight, and stops as soon as the target is hit, so its upward
        // motion is read before gravity can wear it down.
        for (int i = 0; i < 8 && target.getHealth() == 1000; i++) tick(1);
        assertEquals(11.2, 1000 - target.getHealth(), 1e-3);
        assertEquals(1, paint(target).blackStacks);
        // The target takes 11.2, one black stack and an upward push of at least 0.4; the painted
        // bystander takes half that, 5.6, from the splash.
        assertTrue(target.getDeltaMovement().y >= 0.5 - 0.1);
        assertEquals(5.6, 1000 - bystander.getHealth(), 1e-3);
    }

    @Test
    void c11CancelledStrikeNeitherPaintsNorPushesButTheBoltLeapsOn() {
        ServerPlayer player = player(0.5, BaseColor.GREEN);
        Husk guarded = husk(6.5, 0.5);
        Husk next = husk(6.5, 2.5);
        // The listener cancels spell damage aimed at the guarded husk only, so the bolt's later
        // strike on the next husk goes through.
        NeoForge.EVENT_BUS.addListener(SpellDamageEvent.class, event -> {
            if (event.getEntity() == guarded) event.setCanceled(true);
        });
        // Motion is zeroed first so the exact ZERO check can catch any knockback.
        guarded.setDeltaMovement(Vec3.ZERO);
        assertTrue(cast(ColorRegistries.SPIRAL.get(), 1, player));
        tick(8);
        assertEquals(1000, guarded.getHealth());
        assertTrue(paint(guarded).isEmpty());
        assertEquals(Vec3.ZERO, guarded.getDeltaMovement());
        // The bolt still leaps on from the cancelled strike: the next husk takes 11.2 and one
        // green stack, while the guarded husk keeps full health, no paint and no motion.
        assertEquals(11.2, 1000 - next.getHealth(), 1e-3);
        assertEquals(1, paint(next).component(BaseColor.GREEN).count());
    }

    // ------------------------------------------------------------------ C12 Crushing Maw

    @Test
    void c12RedMawBitesEveryoneInReachThenBitesAgainAtHalf() {
        floor(-2, 12, -4, 6);
        ServerPlayer player = player(0.5, BaseColor.RED);
        Husk aimed = husk(6.5, 0.5);
        Husk near = husk(6.5, 3.5);
        // The aimed husk has near 3 blocks to one side and out 5 blocks to the other, across the
        // 3.5 radius.
        Husk out = husk(6.5, -4.5);
        AbstractSpell maw = ColorRegistries.MAW_SPELL.get();
        assertTrue(cast(maw, 1, player));
        // Twenty ticks raise the jaws; they have radius 3.5 and have caught the aimed and near
        // husks, in that order.
        tick(20);
        List<CrushingMaw> jaws = live(CrushingMaw.class);
        assertEquals(1, jaws.size());
        assertEquals(3.5, jaws.get(0).radius(), 1e-6);
        assertEquals(List.of(aimed, near), jaws.get(0).caught());
        // Thirteen more ticks, 33 in all, land the first bite of 5.6 and one red stack on each
        // caught husk.
        tick(13);
        for (Husk bitten : List.of(aimed, near)) {
            assertEquals(5.6, 1000 - bitten.getHealth(), 1e-3);
            assertEquals(1, paint(bitten).component(BaseColor.RED).count());
        }
        // A second later the half bite lands, with the first second's burn of the red stack.
        tick(18);
        assertEquals(5.6, 1000 - aimed.getHealth(), 1e-3);
        // At tick 52 the half bite adds 2.8 and the red stack's burn adds 0.7.
        tick(1);
        assertEquals(5.6 + 2.8 + 0.7, 1000 - aimed.getHealth(), 1e-3);
        assertEquals(1000, out.getHealth());
        // The husk out of reach is untouched, and the maw cost 120 mana.
        assertEquals(1000 - 120, magic(player).getMana(), 1e-3);
    }

    @Test
    void c12BlackMawExecutesTheWeakButNeverABoss() {
        floor(-2, 12, -4, 6);
        ServerPlayer player = player(0.5, BaseColor.RED);
        wear(player, "belt", ColorItems.DRIED_PAINT_BELT.get());
        Husk weak = husk(6.5, 0.5);
        // The weak husk is brought down to 50 health, which the black maw kills outright.
        weak.setHealth(50);
        Husk sound = husk(6.5, 2.5);
        WitherBoss wither = EntityType.WITHER.create(level);
        wither.setPos(6.5, 2, -2.5);
        wither.setNoAi(true);
        level.addFreshEntity(wither);
        // The wither's health is set to 20 only after it is added, and it survives the bite,
        // showing a boss is not executed.
        wither.setHealth(20);
        assertTrue(cast(ColorRegistries.MAW_SPELL.get(), 1, player));
        tick(33);
        assertFalse(weak.isAlive());
        // A float is used so the expected value is computed in the same float arithmetic as entity
        // health.
        float bite = 5.6f * 1.3f;
        assertEquals(bite, 1000 - sound.getHealth(), 1e-3);
        // The sound husk takes a bite 1.3 times the red bite of 5.6 and one black stack.
        assertEquals(1, paint(sound).blackStacks);
        assertTrue(wither.isAlive());
    }

    // ------------------------------------------------------------------ C13 blade strikes

    private ServerPlayer wielder(Item blade, double z) {
        ServerPlayer player = player(z, BaseColor.RED);
        // The blade goes in the equipment main-hand slot, where swing reads it from.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(blade));
        return player;
    }

    /** The blade's own spell, cast from the sword at the blade's level. */
    private boolean swing(ServerPlayer player) {
        ItemStack blade = player.getMainHandItem();
        // Takes the spell at index 0 of the blade's container and casts it at its stored level
        // with CastSource.SWORD.
        SpellData inscribed = ISpellContainer.get(blade).getSpellAtIndex(0);
        return inscribed.getSpell().attemptInitiateCast(blade, inscribed.getLevel(), level, player,
                CastSource.SWORD, true, "mainhand");
    }

    @Test
    void c13TrueColorBladeStrikesEverythingInFrontWithItsLevelThreeStroke() {
        ServerPlayer player = wielder(ColorItems.TRUE_COLOR_BLADE.get(), 0.5);
        Husk front = husk(2.5, 0.5);
        // Both husks are in front of the wielder, one straight ahead and one 1.5 blocks to the
        // side.
        Husk side = husk(2.5, 2.0);
        assertTrue(swing(player));
        // Nothing lands for nine ticks; the strike falls on the tenth.
        tick(9);
        assertEquals(1000, front.getHealth());
        tick(1);
        double power = player.getAttributeValue(ColorRegistries.POWER);
        // The expected damage reads as 4 × 0.7 × 1.7 × 1.5 times POWER, plus the wielder's attack
        // damage, and each red stack is 1.7 times power.
        double expected = 4 * 0.7 * 1.7 * 1.5 * power + player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        for (Husk struck : List.of(front, side)) {
            assertEquals(expected, 1000 - struck.getHealth(), 1e-3);
            assertEquals(1.7 * power, paint(struck).component(BaseColor.RED).stacks().get(0), 1e-6);
        }
        // The mana spent reads as 30 + 15 × 2, which is 60.
        assertEquals(1000 - (30 + 15 * 2), magic(player).getMana(), 1e-3);
    }

    @Test
    void c13WhiteInkAlternatesWhiteAndBlackAndNothingBehindOrWalledOffIsStruck() {
        floor(-4, 6, -2, 3);
        ServerPlayer player = wielder(ColorItems.WHITE_INK.get(), 0.5);
        Husk front = husk(2.5, 0.5);
        Husk behind = husk(-1.5, 0.5);
        Husk walled = husk(2.5, 3.0);
        // A stone wall at z 1, from x 0 to 2 and y 2 to 4, stands between the wielder and the
        // walled husk at z 3.0.
        for (int x = 0; x <= 2; x++)
            for (int y = 2; y <= 4; y++) level.setBlockAndUpdate(new BlockPos(x, y, 1), Blocks.STONE.defaultBlockState());
        assertTrue(swing(player));
        tick(10);
        assertEquals(ColorState.WHITE, paint(front).state());
        // Three hundred ticks are waited between swings so the second one is not refused on
        // cooldown.
        tick(300);
        assertTrue(swing(player));
        // The second swing leaves a black stack on the front husk, after the first one whitened
        // it.
        tick(10);
        assertEquals(1, paint(front).blackStacks);
        // The husk behind the wielder and the one behind the wall get no paint and no damage from
        // either swing.
        assertTrue(paint(behind).isEmpty() && behind.getHealth() == 1000);
        assertTrue(paint(walled).isEmpty() && walled.getHealth() == 1000);
    }

    // ------------------------------------------------------------------ C14 mob repertoire

    @Test
    void c14MobsCastOnlyTheirStrokesAndKeepCarapaceForDefence() {
        List<List<AbstractSpell>> repertoire = MasterArtist.repertoire();
        assertEquals(List.of("red", "green", "blue", "broad_stroke", "paint_spray", "desaturation",
                        "masterpiece_portrait", "color_dash"),
                repertoire.get(0).stream().map(AbstractSpell::getSpellName).toList());
        // Index 1 holds only Carapace.
        assertEquals(List.of(ColorRegistries.CARAPACE.get()), repertoire.get(1));
    }
}
