// Stand-in for Minecraft's LootTable: a table read from its data file (pools of weighted item entries and their functions); each roll draws from every pool.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonArray());

    /** What an item function does to the stack of its entry, given the function's own JSON. */
    public interface ItemFunction {
        void apply(JsonObject function, ItemStack stack, RandomSource random);
    }

    /** The item functions by id: Minecraft's own, and those a mod registers. */
    private static final Map<String, ItemFunction> FUNCTIONS = new ConcurrentHashMap<>(Map.of(
            "minecraft:set_count", (function, stack, random) -> stack.setCount(intValue(function.get("count"), random))));

    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    public static void registerFunction(String id, ItemFunction function) {
        FUNCTIONS.put(id, function);
    }

    /** The table of data/<namespace>/loot_table/<path>.json on the classpath, or the empty table when there is none. */
    public static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return EMPTY;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable loot table " + id, e);
        }
    }

    /** A number provider's value: a plain number, or minecraft:uniform between min and max. */
    public static float floatValue(JsonElement value, RandomSource random) {
        if (value.isJsonPrimitive()) return value.getAsFloat();
        JsonObject uniform = uniform(value);
        float min = uniform.get("min").getAsFloat();
        return min + random.nextFloat() * (uniform.get("max").getAsFloat() - min);
    }

    /** A whole number: a plain number rounded, or uniform over the whole numbers from min to max. */
    private static int intValue(JsonElement value, RandomSource random) {
        if (value.isJsonPrimitive()) return Math.round(value.getAsFloat());
        JsonObject uniform = uniform(value);
        return random.nextIntBetweenInclusive(Mth.floor(uniform.get("min").getAsFloat()), Mth.floor(uniform.get("max").getAsFloat()));
    }

    private static JsonObject uniform(JsonElement value) {
        JsonObject provider = value.getAsJsonObject();
        if (!provider.get("type").getAsString().equals("minecraft:uniform"))
            throw new IllegalStateException("Unknown number provider " + provider.get("type"));
        return provider;
    }

    /** Each pool rolls its number of times; each roll picks one entry by weight, and an item entry gives its stack. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        for (JsonElement element : pools) {
            JsonObject pool = element.getAsJsonObject();
            for (int roll = intValue(pool.get("rolls"), random); roll > 0; roll--) {
                JsonObject entry = pick(pool.getAsJsonArray("entries"), random);
                if (entry == null || !entry.get("type").getAsString().equals("minecraft:item")) continue;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                for (JsonElement f : entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray()) {
                    String id = f.getAsJsonObject().get("function").getAsString();
                    ItemFunction function = FUNCTIONS.get(id);
                    if (function == null) throw new IllegalStateException("Unknown loot function " + id);
                    function.apply(f.getAsJsonObject(), stack, random);
                }
                if (!stack.isEmpty()) items.add(stack);
            }
        }
        return items;
    }

    /** One entry drawn by weight (1 unless given), or null when the pool has none. */
    private static JsonObject pick(JsonArray entries, RandomSource random) {
        int total = 0;
        for (JsonElement entry : entries) total += weight(entry.getAsJsonObject());
        if (total <= 0) return null;
        int at = random.nextInt(total);
        for (JsonElement entry : entries) {
            at -= weight(entry.getAsJsonObject());
            if (at < 0) return entry.getAsJsonObject();
        }
        return null;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }
}
