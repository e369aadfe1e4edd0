/*
 * Checks the two blades that carry strikes. It confirms which strike each blade holds and that
 * only one strike can be crafted. It then checks that the true strike hits what is in front and
 * paints it with the caster's last colour, and that the ink strike paints white, then black. Last,
 * four husks are painted directly and struck in melee, and each colour's effect is checked two
 * ticks later. The helpers spawn still, armourless husks at 1000 health and mock survival players
 * facing yaw 0, so any damage shows as health below 1000.
 */
package dev.torlania.gametest;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.PaintStrikeSpell;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class BladeGameTests {
    /**
     * Max health is raised before setHealth because setHealth clamps to the current maximum. Zero
     * armour keeps damage unreduced, and with no AI the husk stays where it was spawned. The
     * position is relative to the test structure.
     */
    private static Husk husk(GameTestHelper helper, double x, double z) {
        var husk = helper.spawn(EntityType.HUSK, new Vec3(x, 2.0, z));
        husk.setNoAi(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        husk.setHealth(1000);
        return husk;
    }

    /**
     * Reads the colour data attached to the entity, which the assertions inspect for stacks and
     * state.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * setPos takes world coordinates, so the relative spot is converted with absoluteVec. Zeroed
     * yaw and pitch make the player look level toward positive Z. Husks at a larger z are
     * therefore in front, and those at a smaller z are behind.
     */
    private static Player wielder(GameTestHelper helper, double x, double z, ItemStack held) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(helper.absoluteVec(new Vec3(x, 2.0, z)));
        player.setYRot(0);
        player.setYHeadRot(0);
        player.setXRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void bladesStrikeAndReadThePaint(GameTestHelper helper) {
        // Called before any spell or blade is read, as in the other test classes.
        ColorGameTests.initializeIronConfig(helper.getLevel());
        var level = helper.getLevel();
        var blade = new ItemStack(ColorItems.TRUE_COLOR_BLADE.get());
        var ink = new ItemStack(ColorItems.WHITE_INK.get());

        // Each blade holds one strike, and only True Color Strike is written in the Scroll Forge
        helper.assertTrue(ISpellContainer.get(blade).getSpellAtIndex(0).getSpell()
                        == ColorRegistries.TRUE_STRIKE.get()
                        && ISpellContainer.get(ink).getSpellAtIndex(0).getSpell()
                        == ColorRegistries.INK_STRIKE.get(),
                "Each blade holds its strike");
        helper.assertTrue(ColorRegistries.TRUE_STRIKE.get().allowCrafting()
                        && !ColorRegistries.INK_STRIKE.get().allowCrafting(),
                "Only True Color Strike is written in the Scroll Forge");

        // Each wielder gets a copy, so the original blade and ink stay untouched for the
        // spell-container checks above. LAST_COLOR is stored as GREEN's ordinal, so the strike's
        // paint is expected to be green.
        var caster = wielder(helper, 1.5, 1.5, blade.copy());
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());

        // The true strike hits what is in front and paints it with the last colour used
        var front = husk(helper, 1.5, 3.5);
        // The caster is at z 1.5, so the husk at z 0.5 sits behind the yaw-0 facing and must be
        // left untouched.
        var behind = husk(helper, 1.5, 0.5);
        ColorRegistries.TRUE_STRIKE.get().strike(level, caster, SpellRarity.COMMON, false);
        helper.assertTrue(front.getHealth() < 1000
                        && paint(front).component(BaseColor.GREEN).count() == 1,
                "Struck and painted verdant: " + front.getHealth());
        helper.assertTrue(behind.getHealth() == 1000 && paint(behind).isEmpty(),
                "Not what is behind");

        // Each ink strike paints the next: white first, then black
        var inker = wielder(helper, 5.5, 1.5, ink.copy());
        var first = husk(helper, 5.5, 3.5);
        ColorRegistries.INK_STRIKE.get().strike(level, inker, SpellRarity.COMMON, false);
        helper.assertTrue(paint(first).state() == ColorState.WHITE, "The first sweep is white");
        // The first husk is removed, so the second sweep can only land on a fresh husk at the same
        // spot and its paint is not mixed with the white already laid.
        first.discard();

        var second = husk(helper, 5.5, 3.5);
        ColorRegistries.INK_STRIKE.get().strike(level, inker, SpellRarity.COMMON, false);
        // blackStacks counts black layers. A value of 1 shows the second sweep switched from white
        // to black.
        helper.assertTrue(paint(second).blackStacks == 1, "The next is black");

        // Painted targets, then struck in melee by each blade
        var red = husk(helper, 9.5, 3.5);
        var blue = husk(helper, 11.5, 3.5);
        var black = husk(helper, 9.5, 6.5);
        var white = husk(helper, 11.5, 6.5);
        var stroke = ColorRegistries.RED.get();
        ColorStateManager.paint(red, caster, stroke, BaseColor.RED, 1.0, 1);
        ColorStateManager.paint(blue, caster, stroke, BaseColor.BLUE, 1.0, 1);
        ColorStateManager.blacken(black, caster, stroke, 1.0, 1);
        // The white paint strength comes from the red stroke at common rarity for this caster.
        ColorStateManager.whiten(white, caster, stroke, BaseColor.RED,
                ColorRegistries.RED.get().whitePaint(SpellRarity.COMMON, caster), 1);
        var sword = wielder(helper, 10.5, 1.5, blade.copy());
        // Both wielders stand at the same spot. The blade strikes the red and blue husks, and the
        // ink strikes the black and white ones.
        var quill = wielder(helper, 10.5, 1.5, ink.copy());
        sword.attack(red);
        sword.attack(blue);
        quill.attack(black);
        quill.attack(white);

        // Each paint's melee effect is checked a couple of ticks later
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(red.isOnFire() && red.getHealth() < 997,
                    "Crimson: set alight, with fire damage: " + red.getHealth());
            helper.assertTrue(blue.isFullyFrozen() && !blue.hasEffect(MobEffectRegistry.CHILLED),
                    "Azure: frozen as Iron's ice spells freeze: " + blue.getTicksFrozen());
            helper.assertTrue(black.hasEffect(MobEffects.GLOWING), "Black: glowing");
            helper.assertTrue(white.hasEffect(MobEffects.WITHER)
                            && white.hasEffect(MobEffects.DARKNESS),
                    "White: wither and darkness");
            helper.succeed();
        });
    }
}
