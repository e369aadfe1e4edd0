/*
 * Turns a five-block terracotta figure into a ColorfulAmalgam. useOn asks figure() for a figure
 * containing the clicked block, refuses on peaceful difficulty, and on the server calls raise(),
 * which clears the blocks, places and finalizes the entity, fires the summon trigger for nearby
 * players and lets useOn consume one sketchbook. Figure ties the search to the removal by listing
 * the same five positions for both. Right-clicking air only runs the client opener hook.
 */
package dev.torlania.item;

import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.registry.ColorRegistries;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Used on a terracotta figure, the sketchbook raises {@link ColorfulAmalgam}:
 * all 5 blocks vanish and the amalgam spawns at the figure's feet, facing
 * the user. Right-clicking the air runs the client-side opener.
 */
public final class SketchbookItem extends LoreItem {

    /** Set by the client; a no-op otherwise. */
    public static Runnable opener = () -> {};

    public static final int FIGURE_WIDTH = 98;
    public static final int FIGURE_HEIGHT = 56;

    /**
     * Two lore lines, both gray.
     */
    public SketchbookItem(Properties props) {
        super(props, 2, ChatFormatting.GRAY);
    }

    /**
     * The figure the clicked block belongs to, trying the block itself and
     * its six neighbours as the heart; null if there is none.
     */
    @Nullable
    public static Figure figure(LevelReader level, BlockPos p) {
        // Seven candidates cover every case, since each of the five figure blocks lies one step
        // from the heart at most; clicking the white head, for instance, finds the heart through
        // p.below().
        for (BlockPos heart : new BlockPos[]{
                p, p.below(), p.above(), p.north(), p.south(), p.west(), p.east()}) {
            if (level.getBlockState(heart).is(Blocks.GREEN_TERRACOTTA)
                    && level.getBlockState(heart.above()).is(Blocks.WHITE_TERRACOTTA)
                    && level.getBlockState(heart.below()).is(Blocks.BLACK_TERRACOTTA)) {
                // Each horizontal direction is tried as the row, so the arms may run north-south
                // or east-west with red on either side.
                for (var row : Direction.Plane.HORIZONTAL) {
                    if (level.getBlockState(heart.relative(row.getOpposite())).is(Blocks.RED_TERRACOTTA)
                            && level.getBlockState(heart.relative(row)).is(Blocks.BLUE_TERRACOTTA)) {
                        var figure = new Figure(heart, row);
                        // The membership check rejects a heart reached through a neighbour outside
                        // the figure, such as a block east of a north-south figure's heart.
                        for (var block : figure.blocks()) {
                            if (block.equals(p)) return figure;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** heart is the green torso; blue lies toward row, red on the opposite side. */
    public record Figure(BlockPos heart, Direction row) {
        /**
         * The order is head, red arm, heart, blue arm, feet; raise() walks this array twice, so
         * both passes touch the same five positions.
         */
        public BlockPos[] blocks() {
            return new BlockPos[]{
                    heart.above(), heart.relative(row.getOpposite()), heart,
                    heart.relative(row), heart.below()
            };
        }
    }

    /** Breaks the figure and raises the amalgam facing the user; null on failure. */
    public static ColorfulAmalgam raise(ServerLevel level, Figure figure, @Nullable Player by) {
        // The entity is created before any block is touched, so a failed create leaves the figure
        // intact and returns null.
        var amalgam = ColorRegistries.AMALGAM.get().create(level);
        if (amalgam == null) return null;
        for (var block : figure.blocks()) {
            var state = level.getBlockState(block);
            // UPDATE_CLIENTS sends the change without notifying neighbours; those updates are
            // issued only after the amalgam has been added.
            level.setBlock(block, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            // The old state's id is read before the block is cleared and passed with the event.
            level.levelEvent(2001, block, Block.getId(state));
        }
        // The amalgam stands at the black feet block, centred on it by the 0.5 offsets below.
        var foot = figure.heart().below();
        // Without a user the amalgam faces the clockwise turn of row; with one, yaw comes from
        // atan2 of the z and x offsets from the foot block centre to the user, minus 90, so it
        // turns toward them.
        float yaw = by == null
                ? figure.row().getClockWise().toYRot()
                : (float) (Mth.atan2(by.getZ() - (foot.getZ() + 0.5), by.getX() - (foot.getX() + 0.5)) * 57.2957763671875D) - 90;
        amalgam.moveTo(foot.getX() + 0.5, foot.getY(), foot.getZ() + 0.5, yaw, 0);
        // Body and head take the same yaw so the new mob does not start twisted away from its
        // facing.
        amalgam.yBodyRot = yaw;
        amalgam.yHeadRot = yaw;
        amalgam.finalizeSpawn(level, level.getCurrentDifficultyAt(foot), MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(amalgam);
        // Every server player within 5 blocks of the amalgam's box receives the summoned-entity
        // trigger, not just the user.
        for (var player : level.getEntitiesOfClass(ServerPlayer.class, amalgam.getBoundingBox().inflate(5))) {
            CriteriaTriggers.SUMMONED_ENTITY.trigger(player, amalgam);
        }
        for (var block : figure.blocks()) level.blockUpdated(block, Blocks.AIR);
        level.playSound(null, foot, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0f, 0.6f);
        return amalgam;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        var level = ctx.getLevel();
        var figure = figure(level, ctx.getClickedPos());
        if (figure == null) return InteractionResult.PASS;
        var player = ctx.getPlayer();
        // The peaceful check runs on both sides so both return FAIL; only the server shows the
        // action-bar message.
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            if (!level.isClientSide && player != null) {
                player.displayClientMessage(
                        Component.translatable("item.torlania.madmans_sketchbook.peaceful"), true);
            }
            return InteractionResult.FAIL;
        }
        // Only a successful raise consumes one sketchbook; the client skips raising and falls
        // through to sidedSuccess.
        if (level instanceof ServerLevel server && raise(server, figure, player) != null) {
            ctx.getItemInHand().consume(1, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Runs the opener on the client. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Both sides report success, but only the client runs the opener.
        if (level.isClientSide) opener.run();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
