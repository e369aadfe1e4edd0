// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron holding one to three levels of water; an item used on it does what the water cauldron's interactions give it.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    protected LayeredCauldronBlock() {
        super(CauldronBlock.SHAPE, false, RenderShape.MODEL, false, LEVEL);
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, @Nullable Player player,
                                       InteractionHand hand) {
        CauldronInteraction interaction = CauldronInteraction.WATER.map().get(stack.getItem());
        return interaction == null ? InteractionResult.PASS : interaction.interact(state, level, pos, player, hand, stack);
    }
}
