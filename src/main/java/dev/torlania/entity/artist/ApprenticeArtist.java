/*
 * Defines the entry-level trading artist, a neutral caster that fights with three colour strokes
 * at low spell quality, spawns in leather armour tinted with random paints while holding a random
 * dye, and sells a handful of distinct dyes. The base class drives each hook: attackGoal while
 * goals are registered, dress during spawn finalization, and fillOffers the first time offers are
 * requested. So each override here only supplies content and never manages timing or state itself.
 */
package dev.torlania.entity.artist;

import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.player.AdditionalWanderingTrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public final class ApprenticeArtist extends ArtistEntity {
    /**
     * Palette sampled for both armour tints and the held dye; it needs at least two entries, or
     * the no-repeat loop in dress could never pick a colour differing from the previous piece.
     */
    static final DyeColor[] PAINTS = {DyeColor.RED, DyeColor.GREEN, DyeColor.BLUE,
            DyeColor.YELLOW, DyeColor.CYAN, DyeColor.MAGENTA};

    /**
     * Upper bound on distinct dye offers; fewer appear only if the colour pool empties first.
     */
    public static final int DYES_ON_SALE = 6;
    /**
     * Stack size of the dye given by each offer.
     */
    public static final int DYES_PER_EMERALD = 4;

    public ApprenticeArtist(EntityType<? extends ApprenticeArtist> type, Level level) {
        super(type, level);
        // Experience dropped on death, below the master's 40 and the mad artist's 60.
        this.xpReward = 10;
    }

    /**
     * Same attribute set as MasterArtist, but with damage 2 instead of 3 and health 30 instead of
     * 80.
     */
    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0)
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /**
     * Resolves the three spells from their registry holders on every call rather than caching
     * them.
     */
    public static List<AbstractSpell> strokes() {
        return List.of(ColorRegistries.RED.get(), ColorRegistries.GREEN.get(), ColorRegistries.BLUE.get());
    }

    @Override
    protected WizardAttackGoal attackGoal() {
        // Strokes fill only the first spell list; the interval values 30 and 60 and quality range
        // 0.1 to 0.4 are all lower-cadence, weaker settings than the master's 20, 45 and 0.6 to
        // 1.0.
        return new WizardAttackGoal(this, 1.25, 30, 60)
                .setSpells(strokes(), List.of(), List.of(), List.of())
                .setSpellQuality(0.1f, 0.4f);
    }

    @Override
    protected void dress(RandomSource random) {
        var armour = new Item[]{Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE,
                Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS};
        var slots = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Starts as null so the first piece, the helmet, can take any paint.
        DyeColor previous = null;

        for (int i = 0; i < armour.length; i++) {
            DyeColor paint;

            // Neighbouring pieces never share a colour
            do {
                // A repeat of the previous colour has chance 1 in 6 per roll, so the loop usually
                // ends after one or two draws.
                paint = PAINTS[random.nextInt(PAINTS.length)];
            } while (paint == previous);

            previous = paint;

            var piece = new ItemStack(armour[i]);
            // The mask keeps only the RGB bits of the diffuse colour, dropping the alpha byte;
            // false keeps the colour out of the tooltip.
            piece.set(DataComponents.DYED_COLOR, new DyedItemColor(paint.getTextureDiffuseColor() & 0xFFFFFF, false));
            setItemSlot(slots[i], piece);
        }

        // Drawn independently of the armour, so the held dye may match any piece.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(DyeItem.byColor(PAINTS[random.nextInt(PAINTS.length)])));
    }

    @Override
    protected void fillOffers(MerchantOffers offers) {
        // Mutable copy of every dye colour; removing each pick guarantees the offers are all
        // different colours.
        var colours = new ArrayList<>(List.of(DyeColor.values()));

        // With 16 dye colours and DYES_ON_SALE at 6, the loop always stops on the count, leaving
        // 10 colours unused.
        for (int i = 0; i < DYES_ON_SALE && !colours.isEmpty(); i++) {
            // The int argument selects the index overload of remove, which returns the removed
            // colour.
            var colour = colours.remove(random.nextInt(colours.size()));
            offers.add(new AdditionalWanderingTrades.SimpleSell(12,
                            new ItemStack(DyeItem.byColor(colour), DYES_PER_EMERALD), 1, 1)
                    .getOffer(this, random));
        }
    }
}
