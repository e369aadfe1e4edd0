// Stand-in for Minecraft's SpawnEggItem: an egg that stands for one kind of mob, found by that kind; used on a block it spawns its mob.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    /** The egg of each mob type (NeoForge's deferred eggs are added once their types exist). */
    protected static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    @Nullable
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
                        Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        if (defaultType != null) BY_ID.put(defaultType, this);
    }

    /** The egg of the mob type, or null when it has none. */
    @Nullable
    public static SpawnEggItem byId(@Nullable EntityType<?> type) {
        return BY_ID.get(type);
    }

    /** The mob type the stack spawns. */
    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    /**
     * Spawns the stack's mob on the clicked face (in the clicked block when nothing there collides),
     * facing a random way, and uses up one egg unless the player is in creative mode.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.getClickedPos();
        BlockPos pos = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                ? clicked : clicked.relative(context.getClickedFace());
        Entity entity = getType(context.getItemInHand()).create(level);
        if (entity == null) return InteractionResult.PASS;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Mth.wrapDegrees(level.getRandom().nextFloat() * 360.0F), 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        }
        level.addFreshEntity(entity);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }
}
