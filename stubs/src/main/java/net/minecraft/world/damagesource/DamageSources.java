// Stand-in for Minecraft's DamageSources: the factory of the common damage sources of a level.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource magic = source(DamageTypes.MAGIC);
    private final DamageSource wither = source(DamageTypes.WITHER);
    private final DamageSource cactus = source(DamageTypes.CACTUS);
    private final DamageSource fall = source(DamageTypes.FALL);
    private final DamageSource inFire = source(DamageTypes.IN_FIRE);
    private final DamageSource onFire = source(DamageTypes.ON_FIRE);
    private final DamageSource lava = source(DamageTypes.LAVA);
    private final DamageSource hotFloor = source(DamageTypes.HOT_FLOOR);
    private final DamageSource freeze = source(DamageTypes.FREEZE);
    private final DamageSource fellOutOfWorld = source(DamageTypes.FELL_OUT_OF_WORLD);
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL);

    /**
     * Takes no registry, unlike the game's DamageSources, which reads damage types from the
     * level's registry access; every holder here comes from DamageTypes.Table, which throws for a
     * key it does not list.
     */
    public DamageSources() {
    }

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return DamageTypes.Table.holder(key);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource cactus() {
        return cactus;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource inFire() {
        return inFire;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource lava() {
        return lava;
    }

    public DamageSource hotFloor() {
        return hotFloor;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource fellOutOfWorld() {
        return fellOutOfWorld;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }
}
