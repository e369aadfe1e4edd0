// Stand-in for Minecraft's DamageTypes: the vanilla damage type keys, their values and their tags.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/**
 * Declares only a subset of the game's damage type keys; Table has no counterpart in the game and
 * stands in for the damage type registry and its data-pack tags.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> LAVA = create("lava");
    ResourceKey<DamageType> HOT_FLOOR = create("hot_floor");
    ResourceKey<DamageType> IN_WALL = create("in_wall");
    ResourceKey<DamageType> CACTUS = create("cactus");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> FREEZE = create("freeze");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    ResourceKey<DamageType> WITHER = create("wither");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = create("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    ResourceKey<DamageType> ARROW = create("arrow");
    ResourceKey<DamageType> THROWN = create("thrown");
    ResourceKey<DamageType> THORNS = create("thorns");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** The vanilla damage types: their values, holders and tags, as the vanilla data pack gives them. */
    final class Table {
        private static Map<ResourceKey<DamageType>, Holder<DamageType>> holders;
        private static Map<DamageType, ResourceKey<DamageType>> keys;
        private static Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> tags;

        private Table() {
        }

        private static synchronized void init() {
            if (holders != null) return;
            Map<ResourceKey<DamageType>, Holder<DamageType>> h = new LinkedHashMap<>();
            // By identity: types with equal fields (mob_attack, mob_attack_no_aggro, mob_projectile) are still distinct entries.
            Map<DamageType, ResourceKey<DamageType>> k = new java.util.IdentityHashMap<>();
            // Values are fixed here rather than loaded from a data pack, so a data pack that
            // changes a damage type or a tag has no effect in this stub.
            Object[][] types = {
                    {IN_FIRE, "inFire", 0.1F}, {ON_FIRE, "onFire", 0.0F}, {LAVA, "lava", 0.1F}, {HOT_FLOOR, "hotFloor", 0.1F},
                    {IN_WALL, "inWall", 0.0F}, {CACTUS, "cactus", 0.1F}, {FALL, "fall", 0.0F},
                    {FREEZE, "freeze", 0.0F}, {FELL_OUT_OF_WORLD, "outOfWorld", 0.0F},
                    {GENERIC, "generic", 0.0F}, {GENERIC_KILL, "genericKill", 0.0F}, {MAGIC, "magic", 0.0F},
                    {INDIRECT_MAGIC, "indirectMagic", 0.0F}, {WITHER, "wither", 0.0F},
                    {MOB_ATTACK, "mob", 0.1F}, {MOB_ATTACK_NO_AGGRO, "mob", 0.1F}, {PLAYER_ATTACK, "player", 0.1F},
                    {MOB_PROJECTILE, "mob", 0.1F}, {ARROW, "arrow", 0.1F}, {THROWN, "thrown", 0.1F},
                    {THORNS, "thorns", 0.1F}, {EXPLOSION, "explosion", 0.1F},
                    {PLAYER_EXPLOSION, "explosion.player", 0.1F}
            };
            for (Object[] row : types) {
                @SuppressWarnings("unchecked")
                ResourceKey<DamageType> key = (ResourceKey<DamageType>) row[0];
                DamageType type = new DamageType((String) row[1], (Float) row[2]);
                h.put(key, Holder.direct(type));
                k.put(type, key);
            }
            // Each tag lists only keys declared above, so it can hold fewer types than the game's
            // tag of the same name.
            Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> t = new HashMap<>();
            t.put(DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of(FELL_OUT_OF_WORLD, GENERIC_KILL));
            t.put(DamageTypeTags.BYPASSES_COOLDOWN, Set.of());
            t.put(DamageTypeTags.BYPASSES_ARMOR, Set.of(ON_FIRE, IN_WALL, GENERIC, WITHER, FALL, FREEZE, MAGIC,
                    INDIRECT_MAGIC, FELL_OUT_OF_WORLD, GENERIC_KILL));
            t.put(DamageTypeTags.IS_PROJECTILE, Set.of(ARROW, MOB_PROJECTILE, THROWN));
            t.put(DamageTypeTags.IS_FIRE, Set.of(IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR));
            t.put(DamageTypeTags.IS_FREEZING, Set.of(FREEZE));
            t.put(DamageTypeTags.IS_FALL, Set.of(FALL));
            t.put(DamageTypeTags.IS_EXPLOSION, Set.of(EXPLOSION, PLAYER_EXPLOSION));
            t.put(net.neoforged.neoforge.common.Tags.DamageTypes.IS_MAGIC, Set.of(MAGIC, INDIRECT_MAGIC));
            holders = h;
            keys = k;
            tags = t;
        }

        /** The holder of a vanilla damage type. */
        public static Holder<DamageType> holder(ResourceKey<DamageType> key) {
            init();
            Holder<DamageType> holder = holders.get(key);
            if (holder == null) throw new IllegalStateException("Missing damage type " + key);
            return holder;
        }

        @Nullable
        public static ResourceKey<DamageType> key(DamageType type) {
            init();
            return keys.get(type);
        }

        public static boolean inTag(DamageType type, TagKey<DamageType> tag) {
            init();
            ResourceKey<DamageType> key = keys.get(type);
            return key != null && tags.getOrDefault(tag, Set.of()).contains(key);
        }
    }
}
