// Stand-in for Curios's CuriosApi: gives each player its curio slots (ring x2, back, charm, bracelet, necklace, belt, spellbook); a worn item's attribute modifiers apply while it is in its slot.
package top.theillusivec4.curios.api;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** Each player's slots, made on first use and kept while the player object lives. */
    private static final Map<LivingEntity, Map<String, ItemStack[]>> INVENTORIES = new MapMaker().weakKeys().makeMap();

    /** The entity's curio slots: every player has them, other entities have none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player))
            return Optional.empty();
        return Optional.of(new Inventory(entity, INVENTORIES.computeIfAbsent(entity, e -> Inventory.emptySlots())));
    }

    /** The slots of one wearer, each slot type with its stacks (empty at first). */
    private record Inventory(LivingEntity wearer, Map<String, ItemStack[]> slots) implements ICuriosItemHandler {
        static Map<String, ItemStack[]> emptySlots() {
            Map<String, ItemStack[]> slots = new LinkedHashMap<>();
            slot(slots, "ring", 2);
            slot(slots, "back", 1);
            slot(slots, "charm", 1);
            slot(slots, "bracelet", 1);
            slot(slots, "necklace", 1);
            slot(slots, "belt", 1);
            slot(slots, "spellbook", 1);
            return slots;
        }

        private static void slot(Map<String, ItemStack[]> slots, String id, int size) {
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

        /** Putting a stack in a slot takes off the modifiers of the one it replaces and grants its own. */
        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            ItemStack[] stacks = slots.get(identifier);
            if (stacks == null) return Optional.empty();
            IDynamicStackHandler handler = (slot, stack) -> {
                SlotContext context = new SlotContext(identifier, wearer, slot, false, true);
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", identifier + "/" + slot);
                modifiers(context, id, stacks[slot]).forEach((attribute, modifier) -> {
                    AttributeInstance instance = wearer.getAttribute(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
                stacks[slot] = stack;
                modifiers(context, id, stack).forEach((attribute, modifier) -> {
                    AttributeInstance instance = wearer.getAttribute(attribute);
                    if (instance != null) instance.addTransientModifier(modifier);
                });
            };
            return Optional.of(() -> handler);
        }

        private static Multimap<Holder<Attribute>, AttributeModifier> modifiers(SlotContext context, ResourceLocation id, ItemStack stack) {
            return stack.getItem() instanceof ICurioItem curio ? curio.getAttributeModifiers(context, id, stack) : ImmutableMultimap.of();
        }
    }

    private CuriosApi() {
    }
}
