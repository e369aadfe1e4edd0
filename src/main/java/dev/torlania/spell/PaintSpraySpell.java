/*
 * A continuous cast that sprays paint from a PaintSpray entity. Each call to cast either re-arms
 * damage on the spray this cast already spawned, which it finds through the EntityCastData stored
 * in MagicData, or spawns and configures a new spray. Storing the spray in the cast data is what
 * lets later calls in the same cast reuse it. A new spray carries the caster's picked colour and
 * potency, a second blended colour only when no white paint is carried, the scaled damage, and the
 * caster's area multiplier. The tooltip lists damage, the effect of the remembered colour, and the
 * configured effect length.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.PaintSpray;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.spells.EntityCastData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * A continuous cast that sprays the caster's current colour in front of them.
 */
public final class PaintSpraySpell extends BaseColorSpell {

    public PaintSpraySpell() {
        super(null, "paint_spray", 12, 4, 1);
        // castTime is set after super, so it replaces the value from the base constructor.
        castTime = 100;
    }

    @Override
    public CastType getCastType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_CONTINUOUS_CAST;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        // The base damage is scaled by SPRAY_DAMAGE. For example, a base of 4 with a setting of
        // 0.5 gives 2.
        return (float) (super.damage(rarity, caster) * ColorConfig.SPRAY_DAMAGE.get());
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        // A spray from this cast that is still alive only needs to keep dealing damage;
        // otherwise a fresh spray is spawned.
        if (magicData != null && magicData.isCasting()
                && magicData.getCastingSpellId().equals(getSpellId())
                && magicData.getAdditionalCastData() instanceof EntityCastData active
                && active.getCastingEntity() instanceof PaintSpray live
                && !live.isRemoved()) {
            // The spray is re-armed only when the active spell id is this spell's id, so cast data
            // left by another spell is never reused.
            live.setDealDamageActive();
            return;
        }
        BaseColor color = pick(caster);
        PaintSpray spray = new PaintSpray(level, caster);
        WhitePaint white = white(caster, rarity);
        // A second colour is only blended in when no white paint is carried. When mixed is null,
        // its potency is passed as 0.
        BaseColor mixed = white == null ? second(caster, color) : null;
        spray.configure(color, potency(color, rarity, caster), mixed,
                mixed == null ? 0 : potency(mixed, rarity, caster),
                damage(rarity, caster), (float) ColorRegistries.area(caster));
        spray.white(white);
        // The spray spawns at 70% of eye height. For example, an eye height of 1.62 puts it about
        // 1.13 blocks above the feet.
        spray.setPos(caster.position().add(0, caster.getEyeHeight() * 0.7, 0));
        level.addFreshEntity(spray);
        if (magicData != null) {
            // Without magicData nothing is stored, so the reuse check can never match and every
            // call spawns a fresh spray.
            magicData.setAdditionalCastData(new EntityCastData(spray));
        }
    }

    /** Mobs stop spraying once the target is farther than about 11 blocks. */
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        // The check is strictly greater, so a mob at a squared distance of exactly 120 keeps
        // casting.
        return mob.distanceToSqr(target) > 120.0d;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        ArrayList<MutableComponent> info = new ArrayList<>();
        info.add(Component.translatable("ui.irons_spellbooks.damage", amount(damage(rarity, caster), 2)));
        BaseColor color = remembered(caster);
        // remembered can return null, and then the colour effect line is left out of the tooltip.
        if (color != null) {
            info.add(Component.translatable("ui.torlania.effect." + color.name().toLowerCase(Locale.ROOT),
                    amount(displayedEffect(color, rarity, caster), 1)));
        }
        info.add(Component.translatable("ui.irons_spellbooks.effect_length",
                Utils.timeFromTicks(ColorConfig.DURATION.get(), 1)));
        return info;
    }
}
