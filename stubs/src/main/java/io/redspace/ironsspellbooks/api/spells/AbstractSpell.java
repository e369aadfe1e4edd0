// Stand-in for the spell mod's AbstractSpell: a registered spell with its levels, rarities, costs, config and cast hooks, and the player cast flow.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.config.SpellConfigParameters;
import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public abstract class AbstractSpell {
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;
    protected int baseManaCost;
    protected int manaCostPerLevel;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    // ---- identity ----

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public String getSpellName() {
        return getSpellResource().getPath();
    }

    public String getComponentId() {
        return "spell." + getSpellResource().getNamespace() + "." + getSpellName();
    }

    public MutableComponent getDisplayName(@Nullable Player player) {
        return Component.translatable(getComponentId());
    }

    // ---- config, levels and rarity ----

    /** This spell's entry of the server spell config. */
    protected SpellConfigParameters config() {
        return SpellConfigManager.getSpellConfigValue(this);
    }

    public SchoolType getSchoolType() {
        return SchoolRegistry.getSchool(config().school());
    }

    public boolean isEnabled() {
        return config().enabled();
    }

    public boolean allowCrafting() {
        return config().allowCrafting();
    }

    public int getMaxLevel() {
        return config().maxLevel();
    }

    public int getMinRarity() {
        return config().minRarity().getValue();
    }

    /** Levels 1..max spread evenly from the minimum rarity up to legendary. */
    public SpellRarity getRarity(int level) {
        int min = getMinRarity();
        int max = getMaxLevel();
        int top = SpellRarity.LEGENDARY.getValue();
        if (max <= 1) {
            return SpellRarity.values()[min];
        }
        double along = (Math.clamp(level, 1, max) - 1) / (double) (max - 1);
        return SpellRarity.values()[min + (int) Math.round(along * (top - min))];
    }

    /** The lowest level that reaches the rarity, or 0 when no level does. */
    public int getMinLevelForRarity(SpellRarity rarity) {
        for (int level = 1; level <= getMaxLevel(); level++) {
            if (getRarity(level).getValue() >= rarity.getValue()) {
                return level;
            }
        }
        return 0;
    }

    /** The caster's level for this spell, after ModifySpellLevelEvent listeners. */
    public int getLevelFor(int level, @Nullable LivingEntity caster) {
        return NeoForge.EVENT_BUS.post(new ModifySpellLevelEvent(this, caster, level, level)).getLevel();
    }

    public int getManaCost(int level) {
        return baseManaCost + manaCostPerLevel * (level - 1);
    }

    /** The cooldown in ticks. */
    public int getSpellCooldown() {
        return (int) Math.round(config().cooldownInSeconds() * 20);
    }

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /**
     * This stub ignores the entity and returns the plain cast time for any non-instant spell,
     * unlike the spell mod, where the caster's cast time reduction attribute shortens it.
     */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        return getCastType() == CastType.INSTANT ? 0 : getCastTime(spellLevel);
    }

    /** (base + per level) x the entity's spell power x its power in this spell's school. */
    public float getSpellPower(int spellLevel, @Nullable Entity sourceEntity) {
        double power = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        if (sourceEntity instanceof LivingEntity living) {
            if (living.getAttributes().hasAttribute(AttributeRegistry.SPELL_POWER)) {
                power *= living.getAttributeValue(AttributeRegistry.SPELL_POWER);
            }
            SchoolType school = getSchoolType();
            if (school != null) {
                power *= school.getPowerFor(living);
            }
        }
        return (float) power;
    }

    // ---- damage ----

    public SpellDamageSource getDamageSource(@Nullable Entity attacker) {
        return getDamageSource(attacker, attacker);
    }

    public SpellDamageSource getDamageSource(@Nullable Entity projectile, @Nullable Entity attacker) {
        return SpellDamageSource.source(projectile, attacker, this);
    }

    // ---- hooks a spell overrides ----

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public ICastDataSerializable getEmptyCastData() {
        return null;
    }

    public AnimationHolder getCastStartAnimation() {
        return AnimationHolder.pass();
    }

    public AnimationHolder getCastFinishAnimation() {
        return AnimationHolder.pass();
    }

    /** By default the school's cast sound. */
    public Optional<SoundEvent> getCastFinishSound() {
        SchoolType school = getSchoolType();
        return school == null ? Optional.empty() : Optional.of(school.getCastSound());
    }

    public boolean canBeInterrupted(@Nullable Player player) {
        return getCastType() == CastType.LONG;
    }

    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        return false;
    }

    /** Refuses a cast on cooldown, and one the caster's mana cannot pay when the source spends mana. */
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        if (castSource != CastSource.SCROLL && playerMagicData.getPlayerCooldowns().isOnCooldown(this)) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.irons_spellbooks.cast_error_cooldown", getDisplayName(player)));
        }
        if (castSource.consumesMana() && playerMagicData.getMana() < getManaCost(spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.irons_spellbooks.cast_error_mana", getDisplayName(player)));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    /** Server-side check before the cast starts; may store cast data. */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        return true;
    }

    /** The spell's effect. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    /** The client's half of the cast, with the cast data the server sent. */
    public void onClientCast(Level level, int spellLevel, LivingEntity entity, ICastData castData) {
    }

    // ---- the player cast flow ----

    /**
     * Starts a player's cast: level, the mana and cooldown check, the pre-cast check. An instant spell
     * goes off at once; a long one after its cast time; a continuous one at once and then every 10
     * ticks while it lasts (see {@link #tickCast}).
     */
    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
                                       boolean triggerCooldown, String castingEquipmentSlot) {
        if (level.isClientSide) {
            return false;
        }
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.isCasting()) {
            return false;
        }
        int castLevel = getLevelFor(spellLevel, player);
        CastResult result = canBeCastedBy(castLevel, castSource, magicData, player);
        if (!result.isSuccess()) {
            return false;
        }
        if (!checkPreCastConditions(level, castLevel, player, magicData)) {
            return false;
        }
        int castDuration = getEffectiveCastTime(castLevel, player);
        magicData.initiateCast(this, castLevel, castDuration, castSource, castingEquipmentSlot);
        magicData.setPlayerCastingItem(stack);
        if (getCastType() == CastType.INSTANT || getCastType() == CastType.LONG && castDuration <= 0) {
            castSpell(level, castLevel, player, castSource, triggerCooldown);
            magicData.resetCastingState();
        } else if (getCastType() == CastType.CONTINUOUS) {
            castSpell(level, castLevel, player, castSource, false);
        }
        return true;
    }

    /** One tick of a player's cast in progress; the cast ends when its time runs out. */
    public static void tickCast(Player player) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.getPlayerCooldowns().tick(1);
        if (!magicData.isCasting() || player.level().isClientSide) {
            return;
        }
        AbstractSpell spell = SpellRegistry.getSpell(magicData.getCastingSpellId());
        if (spell == SpellRegistry.none()) {
            magicData.resetCastingState();
            return;
        }
        magicData.handleCastDuration();
        int left = magicData.getCastDurationRemaining();
        if (spell.getCastType() == CastType.CONTINUOUS && left > 0 && left % 10 == 0) {
            spell.castSpell(player.level(), magicData.getCastingSpellLevel(), player, magicData.getCastSource(), false);
        }
        if (left <= 0) {
            if (spell.getCastType() == CastType.LONG) {
                spell.castSpell(player.level(), magicData.getCastingSpellLevel(), player, magicData.getCastSource(), true);
            } else if (spell.getCastType() == CastType.CONTINUOUS) {
                spell.addCooldown(player, magicData, magicData.getCastSource());
            }
            magicData.resetCastingState();
        }
    }

    /**
     * The cast going off: SpellOnCastEvent, the mana paid, onCast, then the cooldown; the caster's
     * client then runs onClientCast with the cast data onCast left.
     */
    public void castSpell(Level level, int spellLevel, Player player, CastSource castSource, boolean triggerCooldown) {
        MagicData magicData = MagicData.getPlayerMagicData(player);
        SpellOnCastEvent event = NeoForge.EVENT_BUS.post(new SpellOnCastEvent(player, getSpellId(), spellLevel,
                getManaCost(spellLevel), getSchoolType(), castSource));
        if (event.isCanceled()) {
            return;
        }
        if (castSource.consumesMana()) {
            magicData.setMana(magicData.getMana() - event.getManaCost());
        }
        onCast(level, event.getSpellLevel(), player, castSource, magicData);
        if (triggerCooldown) {
            addCooldown(player, magicData, castSource);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            ICastData castData = magicData.getAdditionalCastData();
            NetworkRegistry.sendVanilla(List.of(serverPlayer), () -> {
                LocalPlayer local = Minecraft.getInstance().player;
                if (local != null) onClientCast(local.level(), event.getSpellLevel(), local, castData);
            });
        }
    }

    private void addCooldown(Player player, MagicData magicData, CastSource castSource) {
        if (castSource == CastSource.SCROLL) {
            return;
        }
        SpellCooldownAddedEvent.Pre pre = NeoForge.EVENT_BUS.post(
                new SpellCooldownAddedEvent.Pre(getSpellCooldown(), this, player, castSource));
        if (pre.isCanceled()) {
            return;
        }
        magicData.getPlayerCooldowns().addCooldown(this, pre.getEffectiveCooldown());
        NeoForge.EVENT_BUS.post(new SpellCooldownAddedEvent.Post(pre.getEffectiveCooldown(), this, player, castSource));
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
