// Stand-in for the spell mod's DamageSources: applying spell damage (event, resistance, invulnerability, burning, freezing) and the friendly-fire test.
package io.redspace.ironsspellbooks.damage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;

public class DamageSources {
    /** Entities whose next knockback is to be skipped. */
    private static final Set<LivingEntity> IGNORE_KNOCKBACK = Collections.newSetFromMap(new WeakHashMap<>());
    /** Damage types defined by data packs on the classpath, read once. */
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> DATA_TYPES = new HashMap<>();

    /**
     * Deals spell damage: SpellDamageEvent (cancellable, amount settable), the target's resistance to the
     * school, no knockback from a no-knockback projectile, hurt, then the source's invulnerability ticks. True when the damage landed.
     */
    public static boolean applyDamage(Entity target, float baseAmount, DamageSource damageSource) {
        if (target instanceof LivingEntity living && damageSource instanceof SpellDamageSource spellSource) {
            SpellDamageEvent event = NeoForge.EVENT_BUS.post(new SpellDamageEvent(living, baseAmount, spellSource));
            if (event.isCanceled()) {
                return false;
            }
            float amount = event.getAmount() * getResist(living, spellSource.spell().getSchoolType());
            if (damageSource.getDirectEntity() instanceof io.redspace.ironsspellbooks.api.entity.NoKnockbackProjectile) {
                ignoreNextKnockback(living);
            }
            boolean hit = living.hurt(damageSource, amount);
            if (hit) {
                if (spellSource.getIFrames() >= 0) {
                    living.invulnerableTime = spellSource.getIFrames();
                }
                if (spellSource.getFireTicks() > 0) {
                    living.igniteForTicks(spellSource.getFireTicks());
                }
                if (spellSource.getFreezeTicks() > 0 && living.canFreeze()) {
                    living.setTicksFrozen(living.getTicksFrozen() + spellSource.getFreezeTicks());
                }
            }
            return hit;
        }
        return target.hurt(damageSource, baseAmount);
    }

    /** Allies never hurt each other with spells: the same entity, or one allied to the other. */
    public static boolean isFriendlyFireBetween(@Nullable Entity attacker, @Nullable Entity target) {
        if (attacker == null || target == null) {
            return false;
        }
        return attacker.isAlliedTo(target) || target.isAlliedTo(attacker);
    }

    /** The target's next knockback is skipped (see {@link #consumeIgnoreKnockback}). */
    public static void ignoreNextKnockback(LivingEntity entity) {
        synchronized (IGNORE_KNOCKBACK) {
            IGNORE_KNOCKBACK.add(entity);
        }
    }

    /** Whether the entity's next knockback is to be skipped; clears the mark. */
    public static boolean consumeIgnoreKnockback(LivingEntity entity) {
        synchronized (IGNORE_KNOCKBACK) {
            return IGNORE_KNOCKBACK.remove(entity);
        }
    }

    /**
     * The damage multiplier from the entity's resistance: 2 minus (spell resistance x school
     * resistance), never below 0; 1.0 with default attributes.
     */
    public static float getResist(LivingEntity entity, @Nullable SchoolType school) {
        double resist = entity.getAttributes().hasAttribute(AttributeRegistry.SPELL_RESIST)
                ? entity.getAttributeValue(AttributeRegistry.SPELL_RESIST) : 1.0;
        if (school != null) {
            resist *= school.getResistanceFor(entity);
        }
        return (float) Math.max(0.0, 2.0 - resist);
    }

    /**
     * The holder of a damage type: a vanilla one, or one a data pack on the classpath defines at
     * data/&lt;namespace&gt;/damage_type/&lt;path&gt;.json.
     */
    public static Holder<DamageType> getHolderFromResource(@Nullable Entity entity, ResourceKey<DamageType> damageTypeResourceKey) {
        try {
            return DamageTypes.Table.holder(damageTypeResourceKey);
        } catch (IllegalStateException notVanilla) {
            synchronized (DATA_TYPES) {
                Holder<DamageType> holder = DATA_TYPES.get(damageTypeResourceKey);
                if (holder == null) {
                    Holder.Reference<DamageType> reference = new Holder.Reference<>(damageTypeResourceKey, readDamageType(damageTypeResourceKey));
                    reference.bindTags(tagsNaming(damageTypeResourceKey));
                    holder = reference;
                    DATA_TYPES.put(damageTypeResourceKey, holder);
                }
                return holder;
            }
        }
    }

    /** The damage type tags whose files on the classpath (data/<ns>/tags/damage_type/<path>.json, every copy) list the type. */
    private static java.util.List<net.minecraft.tags.TagKey<DamageType>> tagsNaming(ResourceKey<DamageType> key) {
        java.util.List<net.minecraft.tags.TagKey<DamageType>> named = new java.util.ArrayList<>();
        java.util.List<net.minecraft.tags.TagKey<DamageType>> known = new java.util.ArrayList<>();
        for (java.lang.reflect.Field field : net.minecraft.tags.DamageTypeTags.class.getFields()) {
            try {
                if (field.get(null) instanceof net.minecraft.tags.TagKey<?> tag) known.add((net.minecraft.tags.TagKey<DamageType>) tag);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        known.add(net.neoforged.neoforge.common.Tags.DamageTypes.IS_MAGIC);
        for (net.minecraft.tags.TagKey<DamageType> tag : known) {
            String path = "data/" + tag.location().getNamespace() + "/tags/damage_type/" + tag.location().getPath() + ".json";
            try {
                for (java.util.Enumeration<java.net.URL> files = DamageSources.class.getClassLoader().getResources(path); files.hasMoreElements(); ) {
                    try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (var value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                            if (id.equals(key.location().toString()) && !named.contains(tag)) named.add(tag);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable tag " + tag, e);
            }
        }
        return named;
    }

    private static DamageType readDamageType(ResourceKey<DamageType> key) {
        String path = "data/" + key.location().getNamespace() + "/damage_type/" + key.location().getPath() + ".json";
        InputStream in = DamageSources.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Missing damage type " + key);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(),
                    json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable damage type " + key, e);
        }
    }

    private DamageSources() {
    }
}
