// Stand-in for NeoForge's Tags: the common ("c") tags the mod names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class Tags {
    public static final class Items {
        public static final TagKey<Item> DYES = TagKey.create(Registries.ITEM, common("dyes"));

        private Items() {
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, common("bosses"));

        private EntityTypes() {
        }
    }

    public static final class DamageTypes {
        public static final TagKey<DamageType> IS_MAGIC = TagKey.create(Registries.DAMAGE_TYPE, common("is_magic"));

        private DamageTypes() {
        }
    }

    private static ResourceLocation common(String path) {
        return ResourceLocation.fromNamespaceAndPath("c", path);
    }

    private Tags() {
    }
}
