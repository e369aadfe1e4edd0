/*
 * Defines the top-tier trading artist, which casts every mob-castable colour spell at high
 * quality, spawns in full artist gear with a palette, and sells paint, three colour-school scrolls
 * and chance-based rare items. repertoire scans the spell registry and splits spells into attack
 * and defence lists; MadArtist reuses the same split. The base class calls attackGoal, dress and
 * fillOffers at goal registration, spawn and first offer request respectively.
 */
package dev.torlania.entity.artist;

import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.loot.SpellFilter;
import io.redspace.ironsspellbooks.player.AdditionalWanderingTrades;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public final class MasterArtist extends ArtistEntity {
    /**
     * Rolled separately for the palette and the brush, so both appear with chance 0.25 × 0.25 =
     * 0.0625.
     */
    public static final float RARE_OFFER_CHANCE = 0.25f;
    /**
     * Chance of the single ring offer.
     */
    public static final float RING_OFFER_CHANCE = 0.05f;

    public MasterArtist(EntityType<? extends MasterArtist> type, Level level) {
        super(type, level);
        // Experience dropped on death, between the apprentice's 10 and the mad artist's 60.
        this.xpReward = 40;
    }

    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0)
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /**
     * Order follows registry iteration; spells that are not BaseColorSpell or not mobCastable are
     * skipped, and either list may be empty if none match.
     */
    public static List<List<AbstractSpell>> repertoire() {
        List<AbstractSpell> attack = new ArrayList<>();
        List<AbstractSpell> defense = new ArrayList<>();

        for (var spell : SpellRegistry.REGISTRY) {
            if (spell instanceof BaseColorSpell color && color.mobCastable()) {
                (color.defensive() ? defense : attack).add(spell);
            }
        }

        return List.of(attack, defense);
    }

    @Override
    protected WizardAttackGoal attackGoal() {
        // Built once per goal registration, so spells registered later are not picked up by an
        // existing artist.
        var repertoire = repertoire();
        return new WizardAttackGoal(this, 1.25, 20, 45)
                .setSpells(repertoire.get(0), repertoire.get(1), List.of(), List.of())
                .setSpellQuality(0.6f, 1.0f);
    }

    @Override
    protected void dress(RandomSource random) {
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(ColorItems.ARTIST_HELMET.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(ColorItems.ARTIST_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(ColorItems.ARTIST_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(ColorItems.ARTIST_BOOTS.get()));
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ColorItems.GREAT_BRUSH.get()));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ColorItems.RAINBOW_PALETTE.get()));

        // getAttribute returns null when the attribute map lacks MIX, and the check skips the
        // assignment in that case.
        var mix = getAttribute(ColorRegistries.MIX);
        if (mix != null) {
            mix.setBaseValue(0.33);
        }
    }

    @Override
    protected void fillOffers(MerchantOffers offers) {
        // A wonder paint offer is added on every build, unlike the chance-based items below.
        offers.add(new AdditionalWanderingTrades.SimpleSell(8,
                new ItemStack(ColorItems.WONDER_PAINT.get()), 5, 8)
                .getOffer(this, random));

        SpellFilter school = new SpellFilter(ColorRegistries.SCHOOL.get());
        // The three scroll offers share the colour school filter but use rising bounds: 0 to 0.25,
        // 0.3 to 0.7 and 0.8 to 1.0.
        offers.add(new AdditionalWanderingTrades.RandomScrollTrade(school, 0, 0.25f).getOffer(this, random));
        offers.add(new AdditionalWanderingTrades.RandomScrollTrade(school, 0.3f, 0.7f).getOffer(this, random));
        offers.add(new AdditionalWanderingTrades.RandomScrollTrade(school, 0.8f, 1.0f).getOffer(this, random));

        // Each rare roll draws its own float, so the palette and brush offers are independent.
        if (random.nextFloat() < RARE_OFFER_CHANCE) {
            offers.add(treasure(new ItemStack(ColorItems.RAINBOW_PALETTE.get())));
        }

        if (random.nextFloat() < RARE_OFFER_CHANCE) {
            offers.add(treasure(new ItemStack(ColorItems.GREAT_BRUSH.get())));
        }

        // Costs 64 emeralds plus 8 to 16 diamonds inclusive; a coin flip picks the ring, and it
        // allows one use with 30 experience and a 0.05 price multiplier.
        if (random.nextFloat() < RING_OFFER_CHANCE) {
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64),
                    Optional.of(new ItemCost(Items.DIAMOND, random.nextIntBetweenInclusive(8, 16))),
                    new ItemStack(random.nextBoolean() ? ColorItems.RAINBOW_RING.get() : ColorItems.FLOWER_RING.get()),
                    0, 1, 30, 0.05f));
        }
    }

    /**
     * Prices a single-use item at 48 to 64 emeralds inclusive, with no second cost, 10 experience
     * and a 0.05 price multiplier.
     */
    private MerchantOffer treasure(ItemStack item) {
        return new MerchantOffer(new ItemCost(Items.EMERALD,
                random.nextIntBetweenInclusive(48, 64)), Optional.empty(), item, 0, 1, 10, 0.05f);
    }
}
