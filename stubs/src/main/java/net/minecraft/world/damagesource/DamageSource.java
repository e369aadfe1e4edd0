// Stand-in for Minecraft's DamageSource: a damage type with the entities (and place) it comes from.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    /**
     * The position is ignored here, whereas the game's DamageSource keeps it as its source
     * position.
     */
    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
            @Nullable Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public String getMsgId() {
        return type().msgId();
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild;
    }

    /**
     * Tags are read first from the fixed DamageTypes.Table rather than the game's tag registry,
     * and the holder's own check is only a fallback for types outside that table.
     */
    public boolean is(TagKey<DamageType> tag) {
        return DamageTypes.Table.inTag(type(), tag) || type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        ResourceKey<DamageType> own = DamageTypes.Table.key(type());
        return own != null ? own.equals(key) : type.is(key);
    }

    public DamageType type() {
        return type.value();
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
