// Stand-in for Minecraft's CauldronInteraction: what using an item on a cauldron does, per cauldron content and item.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;

public interface CauldronInteraction {
    /** The interactions of a water cauldron, by item. */
    InteractionMap WATER = new InteractionMap("water", new HashMap<>());

    /**
     * Washing the dye out of a dyed item: a dyeable item with a dye colour loses it, and the water
     * goes down one level (from the last level, the cauldron is left empty).
     */
    CauldronInteraction DYED_ITEM = (state, level, pos, player, hand, stack) -> {
        if (!stack.is(ItemTags.DYEABLE) || !stack.has(DataComponents.DYED_COLOR)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            int left = state.getValue(LayeredCauldronBlock.LEVEL) - 1;
            stack.remove(DataComponents.DYED_COLOR);
            level.setBlockAndUpdate(pos, left < 1 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LayeredCauldronBlock.LEVEL, left));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    };

    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                               ItemStack stack);

    record InteractionMap(String name, Map<Item, CauldronInteraction> map) {
    }
}
