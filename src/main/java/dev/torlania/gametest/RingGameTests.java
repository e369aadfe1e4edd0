/*
 * Checks the two rings that go in curios ring slots. It confirms the dyes-per-mana rule, then
 * equips both rings on a mock player and strikes a husk with fireball damage to check crimson
 * stacks. Finally it empties the player's mana and confirms a fireball cast needs dyes and, once
 * the cast event is posted, costs dyes instead of mana.
 */
package dev.torlania.gametest;

import dev.torlania.core.BaseColor;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.PaintRings;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.damage.DamageSources;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import top.theillusivec4.curios.api.CuriosApi;

@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class RingGameTests {
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void ringsPaintAndPayInDyes(GameTestHelper helper) {
        ColorGameTests.initializeIronConfig(helper.getLevel());
        // curios:ring is the item tag for ring slots, so both rings must carry it to be equipped.
        var rings = TagKey.create(Registries.ITEM, ResourceLocation.parse("curios:ring"));
        helper.assertTrue(new ItemStack(ColorItems.RAINBOW_RING.get()).is(rings)
                        && new ItemStack(ColorItems.FLOWER_RING.get()).is(rings),
                "Both go into a ring slot");

        // A dye per fifty mana, rounded up
        helper.assertTrue(PaintRings.dyes(20) == 1
                        && PaintRings.dyes(50) == 1
                        && PaintRings.dyes(51) == 2
                        && PaintRings.dyes(600) == 12,
                "A dye per 50 mana, rounded up");

        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(helper.absoluteVec(new Vec3(3.5, 2.0, 3.5)));
        // Gets the mock player's curios ring slots. orElseThrow fails the test if there is no
        // curios inventory or no ring handler.
        var stacks = CuriosApi.getCuriosInventory(player).orElseThrow()
                .getStacksHandler("ring")
                .orElseThrow()
                .getStacks();
        stacks.setStackInSlot(0, new ItemStack(ColorItems.RAINBOW_RING.get()));
        stacks.setStackInSlot(1, new ItemStack(ColorItems.FLOWER_RING.get()));

        // The integer spawn coordinates are relative to the test structure.
        var husk = helper.spawn(EntityType.HUSK, 5, 2, 5);
        husk.setNoAi(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        husk.setHealth(1000);

        // The damage and casts run two ticks after both rings have been put in their slots.
        helper.runAfterDelay(2L, () -> {
            // Fire damage paints crimson, a stack per 20 dealt
            var fireball = SpellRegistry.FIREBALL_SPELL.get();
            // Zero invulnerability frames let the second hit land right after the first. 45 damage
            // gives 2 stacks. The 15 that follows is under 20 by itself, so reaching 3 needs the 5
            // left from the first hit to count toward it.
            DamageSources.applyDamage(husk, 45.0f, fireball.getDamageSource(player).setIFrames(0));
            int first = husk.getData(ColorRegistries.COLORS).component(BaseColor.RED).count();
            DamageSources.applyDamage(husk, 15.0f, fireball.getDamageSource(player).setIFrames(0));
            int second = husk.getData(ColorRegistries.COLORS).component(BaseColor.RED).count();
            helper.assertTrue(first == 2 && second == 3,
                    "A stack of crimson per 20 fire damage: " + first + ", " + second
                            + " (dealt " + (1000 - husk.getHealth()) + ")");

            // With no mana, the rings pay in dyes
            var magic = MagicData.getPlayerMagicData(player);
            // With mana at 0, only dyes can let the fireball be cast.
            magic.setMana(0);
            int cost = fireball.getManaCost(1);
            int needed = PaintRings.dyes(cost);
            helper.assertTrue(!fireball.canBeCastedBy(1, CastSource.SPELLBOOK, magic, player).isSuccess(),
                    "No dyes, no mana: no cast");
            // Three more dyes than needed are given, so exactly 3 should remain after payment.
            player.getInventory().add(new ItemStack(Items.RED_DYE, needed + 3));
            helper.assertTrue(fireball.canBeCastedBy(1, CastSource.SPELLBOOK, magic, player).isSuccess(),
                    "Dyes enough: the cast goes ahead without mana");

            // The cast event is posted directly with the full mana cost. A listener must drop the
            // cost to 0 and take the needed dyes, which leaves the 3 extra.
            var event = new SpellOnCastEvent(
                    player, fireball.getSpellId(), 1, cost, fireball.getSchoolType(), CastSource.SPELLBOOK);
            NeoForge.EVENT_BUS.post(event);
            helper.assertTrue(event.getManaCost() == 0 && PaintRings.dyesHeld(player) == 3,
                    "It costs " + needed + " dyes and no mana: " + event.getManaCost() + ", "
                            + PaintRings.dyesHeld(player));
            helper.succeed();
        });
    }
}
