// Stand-in for Minecraft's ItemStack: a count of one item, with the data stored on it.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** The empty stack: no item, count zero. */
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    /** The values set on this stack itself; others come from the item's defaults. */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(net.minecraft.core.Holder<Item> item) {
        this(item.value());
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Uses up amount of the stack, unless the user is a player in creative mode. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (user instanceof Player player && player.isCreative()) return;
        shrink(amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Whether the item is in the tag (as the item registry's tags hold it). */
    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    /** The stack's value of the kind: its own, else the item's default; null when it has none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (components.containsKey(type)) return (T) components.get(type);
        return isEmpty() ? null : (T) item.defaultComponent(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets the stack's own value (null takes it away); returns the value it had. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get(type);
        if (isEmpty()) return old;
        components.put(type, value);
        return old;
    }

    /** Takes the value away from the stack; returns the value it had. */
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (!isEmpty()) components.put(type, null);
        return old;
    }

    /** The attribute modifiers this stack grants. */
    public ItemAttributeModifiers getAttributeModifiers() {
        return getItem().getDefaultAttributeModifiers();
    }

    /** Hands each attribute modifier the stack grants in the slot to the action. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    /** Whether the two stacks hold the same item in the same count, with the same values. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /** Whether the two stacks hold the same item with the same values (counts aside). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        Set<DataComponentType<?>> kinds = new HashSet<>(a.components.keySet());
        kinds.addAll(b.components.keySet());
        for (DataComponentType<?> kind : kinds) {
            if (!Objects.equals(a.get(kind), b.get(kind))) return false;
        }
        return true;
    }

    public Rarity getRarity() {
        return getItem().getRarity();
    }

    /** Uses the stack's item on a block. */
    /** A use of the stack on a block: the block's use of the item first (a cauldron's interactions), then the item's own. */
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        InteractionResult result = state.getBlock().useItemOn(this, state, context.getLevel(), context.getClickedPos(),
                context.getPlayer(), context.getHand());
        return result.consumesAction() ? result : getItem().useOn(context);
    }

    /** Uses the stack's item in the air. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** The tooltip: the item's name, its item's lines, then what ItemTooltipEvent listeners make of them. */
    public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player,
                                                                     net.minecraft.world.item.TooltipFlag flag) {
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        lines.add(net.minecraft.network.chat.Component.translatable("item." + id.getNamespace() + "." + id.getPath()));
        item.appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** The stack as a tag: item id, count and the values whose kind is saved (an empty tag when empty). */
    public CompoundTag saveOptional() {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((kind, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(kind);
            if (id != null && value != null && kind.codec() != null) {
                saved.put(id.toString(), encode(kind, value));
            }
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> kind, Object value) {
        return kind.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    /** A stack read back from its tag; the empty stack for an empty tag or an unknown item. */
    public static ItemStack parseOptional(CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType<?> kind = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (kind != null && kind.codec() != null) {
                stack.components.put(kind, kind.codec().parse(NbtOps.INSTANCE, saved.get(key)).getOrThrow());
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
