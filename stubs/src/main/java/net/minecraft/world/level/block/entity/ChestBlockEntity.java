// Stand-in for Minecraft's ChestBlockEntity: a chest's items, or the loot table that fills it when first opened.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public class ChestBlockEntity extends BlockEntity implements Clearable {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    @Nullable
    private ResourceKey<LootTable> lootTable;

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Nullable
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    /** Fills the chest from its loot table once (the server's table; an unknown table gives nothing), then forgets the table. */
    public void unpackLootTable(@Nullable net.minecraft.world.entity.player.Player player) {
        if (lootTable == null || !(level instanceof net.minecraft.server.level.ServerLevel server)) return;
        net.minecraft.world.level.storage.loot.LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
        lootTable = null;
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                        net.minecraft.world.phys.Vec3.atCenterOf(worldPosition))
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
        // Items fill slots in order from the first, and any beyond the 27th are discarded;
        // Minecraft's fill scatters them over random empty slots and may split stacks.
        int slot = 0;
        for (ItemStack stack : table.getRandomItems(params)) if (slot < items.size()) items.set(slot++, stack);
    }

    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public int getContainerSize() {
        return items.size();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
    }
}
