package dev.torlania.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import dev.torlania.core.ColorData;
import dev.torlania.entity.artist.ApprenticeArtist;
import dev.torlania.entity.artist.ArtistEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs D1-D6: the three artists, their alarm and trades, and the Colorful Amalgam. */
class MobsTest {
    /** Every entity that joins a level, in order. */
    private static final List<Entity> JOINED = Collections.synchronizedList(new ArrayList<>());

    static {
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, e -> JOINED.add(e.getEntity()));
    }

    private final ServerLevel level = Host.level();

    @BeforeEach
    void floor() {
        JOINED.clear();
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** A mob as its spawn egg makes it: created, placed, its spawn finished, then added. */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, 1, z, 0, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /** A still husk with 1000 health and no armour. */
    private Husk husk(double x, double z) {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(x, 1, z, 0, 0);
        husk.setNoAi(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.setHealth(1000);
        level.addFreshEntity(husk);
        return husk;
    }

    private ServerPlayer player(double x, double z) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "p"));
        player.moveTo(x, 1, z, 0, 0);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        level.addFreshEntity(player);
        return player;
    }

    private static ColorData paint(Entity e) {
        return e.getData(ColorRegistries.COLORS);
    }

    private Set<EntityType<?>> joinedTypes() {
        Set<EntityType<?>> types = new HashSet<>();
        for (Entity e : List.copyOf(JOINED)) if (e.level() == level) types.add(e.getType());
        return types;
    }

    private long joined(EntityType<?> type) {
        return List.copyOf(JOINED).stream().filter(e -> e.level() == level && e.getType() == type).count();
    }

    // ------------------------------------------------------------------ D1-D3 the artists

    @Test
    void d1ApprenticeDressesInDyesFightsWithStrokesAndSellsDyes() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        Husk husk = husk(6.5, 0.5);
        apprentice.hurt(level.damageSources().mobAttack(husk), 1);
        tick(100);

        assertSame(husk, apprentice.getTarget());
        assertTrue(husk.getHealth() < 1000);
        assertFalse(paint(husk).isEmpty());
        assertTrue(joinedTypes().contains(ColorRegistries.BOLT.get()));

        Integer previous = null;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            DyedItemColor dye = apprentice.getItemBySlot(slot).get(DataComponents.DYED_COLOR);
            assertNotNull(dye);
            assertNotEquals(previous, dye.rgb());
            previous = dye.rgb();
        }
        assertTrue(apprentice.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof DyeItem);

        Set<Object> colours = new HashSet<>();
        for (MerchantOffer offer : apprentice.getOffers()) {
            assertTrue(offer.getResult().getItem() instanceof DyeItem);
            assertEquals(4, offer.getResult().getCount());
            assertTrue(ItemStack.matches(new ItemStack(Items.EMERALD, 1), offer.getBaseCostA()));
            assertEquals(12, offer.getMaxUses());
            colours.add(offer.getResult().getItem());
        }
        assertEquals(6, colours.size());
    }

    @Test
    void d2MasterCastsFromItsNineSpellsAndSellsItsWares() {
        List<List<io.redspace.ironsspellbooks.api.spells.AbstractSpell>> repertoire = MasterArtist.repertoire();
        assertEquals(8, repertoire.get(0).size());
        assertEquals(List.of(ColorRegistries.CARAPACE.get()), repertoire.get(1));

        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        Husk husk = husk(6.5, 0.5);
        master.hurt(level.damageSources().mobAttack(husk), 1);
        tick(600);

        assertTrue(husk.getHealth() < 1000);
        Set<EntityType<?>> cast = joinedTypes();
        cast.retainAll(Set.of(ColorRegistries.BOLT.get(), ColorRegistries.ARC.get(), ColorRegistries.SPRAY.get(), ColorRegistries.PORTRAIT.get()));
        assertTrue(cast.size() >= 3, cast.toString());

        assertTrue(master.getItemBySlot(EquipmentSlot.MAINHAND).is(ColorItems.GREAT_BRUSH.get()));
        assertTrue(master.getItemBySlot(EquipmentSlot.OFFHAND).is(ColorItems.RAINBOW_PALETTE.get()));
        assertEquals(0.33, master.getAttribute(ColorRegistries.MIX).getBaseValue(), 1e-9);
        MerchantOffer paint = master.getOffers().get(0);
        assertTrue(paint.getResult().is(ColorItems.WONDER_PAINT.get()));
        assertTrue(paint.getBaseCostA().getCount() >= 5 && paint.getBaseCostA().getCount() <= 8);
        for (int i = 1; i <= 3; i++) {
            var scroll = ISpellContainer.get(master.getOffers().get(i).getResult()).getSpellAtIndex(0).getSpell();
            assertSame(ColorRegistries.SCHOOL.get(), scroll.getSchoolType());
        }
    }

    @Test
    void d3MadArtistHuntsPlayersPaintsBlackAndRainsOnce() {
        MadArtist mad = spawn(ColorRegistries.MAD.get(), 0.5, 0.5);
        ServerPlayer player = player(6.5, 0.5);
        tick(400);

        assertSame(player, mad.getTarget());
        assertTrue(player.getHealth() < 1000);
        assertTrue(paint(player).blackStacks > 0 || paint(player).isBlack());
        assertEquals(1, joined(ColorRegistries.RAIN.get()));
        assertTrue(mad.getItemBySlot(EquipmentSlot.MAINHAND).is(ColorItems.GREAT_BRUSH.get()));
        assertEquals(ColorItems.BLACK, mad.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR).rgb());
    }

    // ------------------------------------------------------------------ D4 the alarm

    @Test
    void d4OneBlowTurnsEveryArtistWithinThirtyTwoBlocks() {
        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        ApprenticeArtist near = spawn(ColorRegistries.APPRENTICE.get(), 10.5, 0.5);
        ApprenticeArtist far = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 40.5);
        ServerPlayer player = player(12.5, 0.5);
        ServerPlayer trader = player(-2.5, 0.5);
        master.setTradingPlayer(trader);

        assertTrue(near.hurt(level.damageSources().playerAttack(player), 1));

        for (ArtistEntity artist : List.of(master, near)) {
            assertSame(player, artist.getTarget());
            assertTrue(artist.isHostileTowards(player));
        }
        assertNull(master.getTradingPlayer());
        assertNull(far.getTarget());
        assertFalse(far.isHostileTowards(player));
    }

    // ------------------------------------------------------------------ D5 trading

    @Test
    void d5RightClickOpensTradesAndOffersAreSaved() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        ServerPlayer player = player(2.5, 0.5);

        assertEquals(InteractionResult.CONSUME, apprentice.interact(player, InteractionHand.MAIN_HAND));
        assertSame(player, apprentice.getTradingPlayer());
        apprentice.notifyTrade(apprentice.getOffers().get(2));

        CompoundTag saved = new CompoundTag();
        apprentice.saveWithoutId(saved);
        ApprenticeArtist loaded = ColorRegistries.APPRENTICE.get().create(level);
        loaded.load(saved);

        assertEquals(apprentice.getOffers().size(), loaded.getOffers().size());
        for (int i = 0; i < apprentice.getOffers().size(); i++) {
            MerchantOffer was = apprentice.getOffers().get(i), is = loaded.getOffers().get(i);
            assertTrue(ItemStack.matches(was.getResult(), is.getResult()));
            assertTrue(ItemStack.matches(was.getBaseCostA(), is.getBaseCostA()));
            assertEquals(was.getMaxUses(), is.getMaxUses());
            assertEquals(was.getUses(), is.getUses());
        }
        assertEquals(1, loaded.getOffers().get(2).getUses());
    }
}
