// Stand-in for Curios's CuriosApi: gives each player its curio slots (ring x2, back, charm, bracelet, necklace, belt, spellbook).
package top.theillusivec4.curios.api;

import com.google.common.collect.MapMaker;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** Each player's slots, made on first use and kept while the player object lives. */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new MapMaker().weakKeys().makeMap();

    /** The entity's curio slots: every player has them, other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player))
            return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new Inventory()));
    }

    /** The slots of one player, each slot type with its stacks (empty at first). */
    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();

        Inventory() {
            slot("ring", 2);
            slot("back", 1);
            slot("charm", 1);
            slot("bracelet", 1);
            slot("necklace", 1);
            slot("belt", 1);
            slot("spellbook", 1);
        }

        private void slot(String id, int size) {
            ItemStack[] stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.EMPTY);
            slots.put(id, stacks);
        }

        @Override
        public boolean isEquipped(Item item) {
            for (ItemStack[] stacks : slots.values())
                for (ItemStack stack : stacks)
                    if (!stack.isEmpty() && stack.is(item))
                        return true;
            return false;
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            ItemStack[] stacks = slots.get(identifier);
            if (stacks == null) return Optional.empty();
            IDynamicStackHandler handler = new IDynamicStackHandler() {
                @Override
                public void setStackInSlot(int slot, ItemStack stack) {
                    stacks[slot] = stack;
                }
            };
            return Optional.of(() -> handler);
        }
    }

    private CuriosApi() {
    }
}
