// Stand-in for the spell mod's Utils: ray casts for targets, ground finding, line of sight, time text, weapon damage.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Utils {

    /** Ticks as seconds ("2.5s"), or as minutes ("1.5m") past a minute. */
    /** Whether the Arcane Anvil can upgrade the item: spell books, armour and curios. */
    public static boolean canBeUpgraded(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.Item item = stack.getItem();
        return item instanceof io.redspace.ironsspellbooks.item.SpellBook || item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof io.redspace.ironsspellbooks.item.curios.CurioBaseItem;
    }

    public static String timeFromTicks(float ticks, int decimalPlaces) {
        float time = ticks / 20.0F;
        String affix = "s";
        if (time > 60.0F) {
            time /= 60.0F;
            affix = "m";
        }
        return stringTruncation(time, decimalPlaces) + affix;
    }

    /** The number with at most the given decimals, without trailing zeros. */
    public static String stringTruncation(double value, int decimalPlaces) {
        return BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The caster's main-hand attack damage (its attack damage attribute), 0 without the attribute. */
    public static float getWeaponDamage(LivingEntity entity) {
        return entity != null && entity.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                ? (float) entity.getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
    }

    // ---- line of sight and ray casts ----

    /** True when no block collides along the line (or blocks are not checked). */
    public static boolean hasLineOfSight(Level level, Vec3 start, Vec3 end, boolean checkForBlocks) {
        if (!checkForBlocks) {
            return true;
        }
        return level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity) null))
                .getType() == HitResult.Type.MISS;
    }

    /** Sight from the first entity's eyes to the middle of the second. */
    public static boolean hasLineOfSight(Level level, Entity from, Entity to, boolean checkForBlocks) {
        return hasLineOfSight(level, from.getEyePosition(), to.getBoundingBox().getCenter(), checkForBlocks);
    }

    public static HitResult raycastForEntity(Level level, Entity originEntity, float distance, boolean checkForBlocks) {
        return raycastForEntity(level, originEntity, distance, checkForBlocks, 0.0F);
    }

    /**
     * From the entity's eyes along its look: the nearest pickable entity whose box (inflated by
     * bbInflation) the ray meets before any block, else the block hit, else a miss at full range.
     */
    public static HitResult raycastForEntity(Level level, Entity originEntity, float distance, boolean checkForBlocks, float bbInflation) {
        return raycastForEntity(level, originEntity, distance, checkForBlocks, bbInflation, e -> true);
    }

    public static HitResult raycastForEntity(Level level, Entity originEntity, float distance, boolean checkForBlocks,
                                             float bbInflation, Predicate<? super Entity> filter) {
        Vec3 start = originEntity.getEyePosition();
        Vec3 end = start.add(originEntity.getLookAngle().scale(distance));
        HitResult blockHit = null;
        if (checkForBlocks) {
            BlockHitResult clip = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, originEntity));
            if (clip.getType() != HitResult.Type.MISS) {
                blockHit = clip;
                end = clip.getLocation();
            }
        }
        EntityHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : level.getEntities(originEntity, new AABB(start, end).inflate(1.0 + bbInflation),
                e -> e.isPickable() && !e.isSpectator() && filter.test(e))) {
            AABB box = candidate.getBoundingBox().inflate(bbInflation + candidate.getPickRadius());
            Optional<Vec3> at = box.contains(start) ? Optional.of(start) : box.clip(start, end);
            if (at.isPresent()) {
                double d = start.distanceToSqr(at.get());
                if (d < nearestDistance) {
                    nearestDistance = d;
                    nearest = new EntityHitResult(candidate, at.get());
                }
            }
        }
        if (nearest != null) {
            return nearest;
        }
        if (blockHit != null) {
            return blockHit;
        }
        Vec3 look = originEntity.getLookAngle();
        return BlockHitResult.miss(end, Direction.getNearest(look.x, look.y, look.z), BlockPos.containing(end));
    }

    public static boolean preCastTargetHelper(Level level, LivingEntity caster, MagicData playerMagicData, AbstractSpell spell,
                                              int range, float aimAssist, boolean sendFailureMessage) {
        return preCastTargetHelper(level, caster, playerMagicData, spell, range, aimAssist, sendFailureMessage, e -> true);
    }

    /**
     * Looks for a living target along the caster's look (boxes inflated by aimAssist, filtered); on
     * success it is stored as the cast's TargetEntityCastData.
     */
    public static boolean preCastTargetHelper(Level level, LivingEntity caster, MagicData playerMagicData, AbstractSpell spell,
                                              int range, float aimAssist, boolean sendFailureMessage, Predicate<LivingEntity> filter) {
        HitResult hit = raycastForEntity(level, caster, range, true, aimAssist,
                e -> e instanceof LivingEntity living && filter.test(living));
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity target) {
            if (playerMagicData != null) {
                playerMagicData.setAdditionalCastData(new TargetEntityCastData(target));
            }
            return true;
        }
        return false;
    }

    // ---- ground ----

    /**
     * The point moved onto the ground in its column: up out of solid blocks, or down onto the first
     * block with a collision shape, at most maxSteps blocks; the point itself when none is found.
     */
    public static Vec3 moveToRelativeGroundLevel(Level level, Vec3 start, int maxSteps) {
        BlockPos pos = BlockPos.containing(start);
        int up = 0;
        while (solid(level, pos) && up < maxSteps) {
            pos = pos.above();
            up++;
        }
        if (solid(level, pos)) {
            return start;
        }
        if (up > 0) {
            return new Vec3(start.x, top(level, pos.below()), start.z);
        }
        for (int down = 0; down < maxSteps; down++) {
            BlockPos below = pos.below();
            if (solid(level, below)) {
                return new Vec3(start.x, top(level, below), start.z);
            }
            pos = below;
        }
        return start;
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static double top(Level level, BlockPos pos) {
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        return pos.getY() + shape.max(Direction.Axis.Y);
    }

    private Utils() {
    }
}
