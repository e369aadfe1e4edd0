/*
 * A melee-style long cast that, on the server, paints every living creature inside a sphere in
 * front of the caster and sends one particle for the swing. A single class serves two spells, and
 * the ink flag changes the id, the numbers passed to the base, the damage multiplier, crafting and
 * how paint is chosen. The true-colour strike paints the picked colour, a blend with a second
 * colour, or carried white paint, and it records the colour in LAST_COLOR. The ink strike flips a
 * persistent-data flag, so successive strikes alternate between white and black. targets gathers
 * creatures with a box query, then filters them by facing, distance and line of sight.
 */
package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.PaintStrikeOptions;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A melee swing that paints every creature in front of the caster. The "True Color" strike
 * paints the current colour; the "White Ink" strike alternates between white and black paint.
 */
public final class PaintStrikeSpell extends BaseColorSpell {

    /** Base strike radius (blocks). */
    public static final float RADIUS = 3.25f;
    /** Blocks in front of the caster where the strike is centred, at the base radius. */
    public static final float DISTANCE = 1.9f;

    /** Persistent-data key for whether the next ink strike paints black. */
    private static final String NEXT_BLACK = "torlania.ink_black";

    private final boolean ink;

    public PaintStrikeSpell(boolean ink) {
        super(null, ink ? "white_ink_strike" : "true_color_strike", 15, ink ? 40 : 30, ink ? 20 : 15);
        this.ink = ink;
        this.castTime = 10;
        // The default config forbids crafting for the ink variant, and allowCrafting also refuses
        // it directly.
        if (ink) {
            getDefaultConfig().setAllowCrafting(false);
        }
    }

    public boolean ink() {
        return ink;
    }

    @Override
    public boolean allowCrafting() {
        // Ink strikes are never craftable, whatever super or the config reports.
        return !ink && super.allowCrafting();
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        // The entity is ignored, so the cast time depends only on the spell level.
        return getCastTime(spellLevel);
    }

    public boolean canBeInterrupted(@Nullable Player player) {
        // Returns false for every player, including a null one.
        return false;
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION;
    }

    public AnimationHolder getCastFinishAnimation() {
        return AnimationHolder.pass();
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundEvents.PLAYER_ATTACK_SWEEP);
    }

    @Override
    public boolean mobCastable() {
        return false;
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        // The base damage is scaled by INK_STRIKE_DAMAGE or STRIKE_DAMAGE, depending on the
        // variant.
        return (float) (super.damage(rarity, caster)
                * (ink ? ColorConfig.INK_STRIKE_DAMAGE.get() : ColorConfig.STRIKE_DAMAGE.get()));
    }

    /** The strike's radius, scaled by the caster's area multiplier. */
    public float radius(LivingEntity caster) {
        return (float) (RADIUS * ColorRegistries.area(caster));
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // An offhand cast sets mirrored, which is passed only to the particle so the swing is
        // drawn on the other side.
        boolean mirrored = magicData != null
                && SpellSelectionManager.OFFHAND.equals(magicData.getCastingEquipmentSlot());
        strike(server, caster, rarity, mirrored);
    }

    public void strike(ServerLevel level, LivingEntity caster, SpellRarity rarity, boolean mirrored) {
        float radius = radius(caster);
        // The held weapon's damage is added on top of the spell damage.
        float damage = damage(rarity, caster) + Utils.getWeaponDamage(caster);
        Vec3 forward = caster.getForward();
        // The centre sits 30% of body height above the feet, then moves forward in step with the
        // radius. For example, an area multiplier of 2 gives radius 6.5 and a distance of 1.9 * 2
        // = 3.8.
        Vec3 middle = caster.position()
                .add(0, caster.getBbHeight() * 0.3f, 0)
                .add(forward.scale(DISTANCE * radius / RADIUS));

        BaseColor color = pick(caster);
        BaseColor blended = null;
        // Ink strikes ignore carried white paint and choose white or black themselves.
        WhitePaint carried = ink ? null : white(caster, rarity);
        boolean black = false;
        int rgb;
        if (ink) {
            CompoundTag data = caster.getPersistentData();
            // Example: if the flag is false and the caster does not paint black, this strike is
            // white and stores true, so the next strike is black and stores false. A caster who
            // paints black always strikes black.
            black = ColorStateManager.paintsBlack(caster) || data.getBoolean(NEXT_BLACK);
            data.putBoolean(NEXT_BLACK, !black);
            rgb = black ? ColorState.BLACK.rgb : ColorState.WHITE.rgb;
        } else {
            if (carried == null) {
                blended = second(caster, color);
            }
            // The order sets precedence: black paint first, then carried white, then the colour
            // mixed with blended, which may be null.
            rgb = ColorStateManager.paintsBlack(caster) ? ColorState.BLACK.rgb
                    : carried != null ? ColorState.WHITE.rgb : ColorState.of(color, blended).rgb;
            // Remember the colour this swing painted.
            caster.setData(ColorRegistries.LAST_COLOR, color.ordinal());
        }

        // Ink strikes paint white on their white half; other strikes use the carried white paint.
        WhitePaint white = ink && !black ? whitePaint(rarity, caster) : carried;
        // Potency is computed once for all targets; black hits use it to find their worth.
        double potency = potency(color, rarity, caster);
        // Each target gets exactly one kind of hit: black takes priority over white, and white
        // over coloured.
        for (LivingEntity target : targets(level, caster, middle, forward, radius)) {
            if (black) {
                ColorStateManager.hitBlack(target, caster, caster, this,
                        ColorStateManager.worth(color, potency), damage, 1);
            } else if (white != null) {
                ColorStateManager.hitWhite(target, caster, caster, this, color, white, damage, 1);
            } else {
                ColorStateManager.hit(target, caster, caster, this, color, potency, damage, 1,
                        blended, blended == null ? 0 : potency(blended, rarity, caster));
            }
        }

        // The last argument scales the particle to 1 at the base radius. One particle is sent, 0.5
        // above the centre, with no spread.
        level.sendParticles(new PaintStrikeOptions((float) forward.x, (float) forward.y, (float) forward.z,
                        mirrored, rgb, radius / RADIUS),
                middle.x, middle.y + 0.5, middle.z, 1, 0, 0, 0, 0);
    }

    private static List<LivingEntity> targets(ServerLevel level, LivingEntity caster,
                                              Vec3 middle, Vec3 forward, float radius) {
        Vec3 eye = caster.getEyePosition();
        // The box is radius * 2 wide and deep but only radius tall, so it reaches half the radius
        // above and below the centre. Creatures outside that height are never checked, even when
        // the sphere would include them.
        return level.getEntitiesOfClass(LivingEntity.class,
                AABB.ofSize(middle, radius * 2, radius, radius * 2),
                target -> target != caster
                        && target.isAlive()
                        && !target.isSpectator()
                        && target.isPickable()
                        // Only targets in front of the caster.
                        && target.position().subtract(eye).dot(forward) >= 0
                        // The sphere: the AABB is only a broadphase.
                        && target.distanceToSqr(middle) < radius * radius
                        // Line of sight from the caster's eye to the target's centre.
                        && Utils.hasLineOfSight(level, eye, target.getBoundingBox().getCenter(), true));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.torlania.strike.damage",
                        amount(damage(getRarity(spellLevel), caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius", amount(radius(caster), 1))
        );
    }
}
