/*
 * Giant Fist spell built on BaseColorSpell. launch rolls one CastPaint for the cast and passes it
 * to GiantFist.summon on the server level, together with the damage, the radius and an aim point
 * from CrushingMawSpell.aim. Damage is the base spell damage scaled by the FIST_DAMAGE config. The
 * radius grows with rarity and the caster's area factor. The tooltip calls the same two methods,
 * so it shows the numbers a cast would use. Mobs cannot cast it.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.entity.GiantFist;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Giant Fist: summons a giant fist at the caster's aim that damages everything in its radius and carries the
 * rolled paint.
 */
public final class GiantFistSpell extends BaseColorSpell {

    public GiantFistSpell() {
        super(null, "giant_fist", 10, 50, 10);
    }

    @Override
    public boolean mobCastable() {
        return false;
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.FIST_DAMAGE.get());
    }

    /**
     * The radius is (FIST_RADIUS + 0.25 × rarity ordinal) × the caster's area factor. For example,
     * FIST_RADIUS 3, ordinal 2 and area 1.0 give 3.5.
     */
    public float radius(SpellRarity rarity, LivingEntity caster) {
        return (float) ((ColorConfig.FIST_RADIUS.get() + 0.25 * rarity.ordinal()) * ColorRegistries.area(caster));
    }

    @Override
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        // launch must run with a ServerLevel, or this cast throws. CastPaint.roll also stores the
        // rolled color on the caster under LAST_COLOR.
        GiantFist.summon((ServerLevel) level, caster, CastPaint.roll(this, caster, rarity),
                damage(rarity, caster), radius(rarity, caster), CrushingMawSpell.aim(level, caster));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        return List.of(
                Component.translatable("ui.irons_spellbooks.aoe_damage",
                        amount(damage(rarity, caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius",
                        amount(radius(rarity, caster), 1)));
    }
}
