package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.BlackRain;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Black Droplets: a masterwork that calls down black rain on the target or aimed spot. */
public final class BlackDropletsSpell extends BaseColorSpell {
    /** The farthest the rain can be aimed. */
    public static final int RANGE = 32;

    public BlackDropletsSpell() {
        // A 120 second cooldown and 600 mana. As a masterwork it is legendary with a single level.
        super("black_droplets", 120, 600);
        // 30 ticks of casting for the long cast.
        this.castTime = 30;
    }

    @Override public CastType getCastType() { return CastType.LONG; }
    @Override public boolean mobCastable() { return false; }
    @Override public AnimationHolder getCastStartAnimation() { return SpellAnimations.ANIMATION_LONG_CAST; }

    /** The rain's radius: the config radius scaled by spell power and the caster's area
     *  bonus, capped at the range. */
    public float radius(LivingEntity caster) {
        // Spell power is floored at 0.1, and the result is capped at 32, the same as RANGE. A
        // radius of 4, power 1.5 and area 2 give 12.
        return (float) Math.min(RANGE, ColorConfig.RAIN_RADIUS.get() * Math.max(0.1, getSpellPower(1, caster))
            * ColorRegistries.area(caster));
    }

    /** The rain's power, scaled by spell power. */
    public double power(LivingEntity caster) {
        // Floored at zero, so negative spell power gives no rain damage rather than negative
        // damage.
        return ColorConfig.RAIN_POWER.get() * Math.max(0, getSpellPower(1, caster));
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // Picks a target up front if there is one; the cast goes ahead either way.
        Utils.preCastTargetHelper(level, caster, playerMagicData, this, RANGE, .15f, false);
        return true;
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        Vec3 centre = null;
        // A target picked before the cast centres the rain on it. Otherwise the aimed block or
        // entity hit within RANGE is used.
        if (magicData != null && magicData.getAdditionalCastData() instanceof TargetEntityCastData data) {
            LivingEntity target = data.getTarget((ServerLevel) level);
            if (target != null) centre = target.position();
        }
        if (centre == null)
            centre = RaycastBuilder.begin(level, caster).range(RANGE).checkForBlocks(true)
                .bbInflation(.15f).build().getLocation();
        // The centre is moved to ground level, searching up to 6 blocks.
        centre = Utils.moveToRelativeGroundLevel(level, centre, 6);

        BlackRain rain = new BlackRain(ColorRegistries.RAIN.get(), level);
        rain.moveTo(centre);
        rain.configure(caster, radius(caster), ColorConfig.RAIN_DURATION.get(), power(caster));
        level.addFreshEntity(rain);
    }

    /** The rain's area damage, radius and duration. */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
            Component.translatable("ui.irons_spellbooks.aoe_damage",
                amount(power(caster) * ColorConfig.DAMAGE_SCALE.get(), 1)),
            Component.translatable("ui.irons_spellbooks.radius", amount(radius(caster), 1)),
            Component.translatable("ui.irons_spellbooks.duration", Utils.timeFromTicks(ColorConfig.RAIN_DURATION.get(), 1)));
    }
}
