// Stand-in for the spell mod's MagicData: one caster's mana, cooldowns and the state of the cast in progress.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class MagicData {
    /** Every caster's data, made on first request and dropped with the entity. */
    private static final Map<LivingEntity, MagicData> BY_ENTITY = new WeakHashMap<>();

    private final PlayerCooldowns playerCooldowns = new PlayerCooldowns();
    private final PlayerRecasts playerRecasts = new PlayerRecasts();
    private float mana;

    private boolean isCasting;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDurationRemaining;
    private CastSource castSource;
    private String castingEquipmentSlot = "";
    private ItemStack castingItem = ItemStack.EMPTY;
    private ICastData additionalCastData;
    private SyncedSpellData syncedData;

    /**
     * The isMob flag is ignored in this stub, while the spell mod's MagicData keeps it.
     */
    public MagicData(boolean isMob) {
    }

    /** The caster's data: a casting mob's own, otherwise the one kept for this entity (made with full mana). */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        if (entity instanceof AbstractSpellCastingMob mob) {
            return mob.getMagicData();
        }
        // Non-mob data lives in a static weak map in this stub, while the spell mod keeps it as a
        // data attachment on the entity itself.
        synchronized (BY_ENTITY) {
            return BY_ENTITY.computeIfAbsent(entity, e -> {
                MagicData data = new MagicData(false);
                // A caster starts with full mana.
                if (e.getAttributes().hasAttribute(AttributeRegistry.MAX_MANA)) {
                    data.setMana((float) e.getAttributeValue(AttributeRegistry.MAX_MANA));
                }
                return data;
            });
        }
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = Math.max(0, mana);
    }

    public void setSyncedData(SyncedSpellData syncedData) {
        this.syncedData = syncedData;
    }

    public PlayerCooldowns getPlayerCooldowns() {
        return playerCooldowns;
    }

    public PlayerRecasts getPlayerRecasts() {
        return playerRecasts;
    }

    // ---- the cast in progress ----

    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource castSource, String castingEquipmentSlot) {
        this.isCasting = true;
        this.castingSpellId = spell.getSpellId();
        this.castingSpellLevel = spellLevel;
        this.castDurationRemaining = castDuration;
        this.castSource = castSource;
        this.castingEquipmentSlot = castingEquipmentSlot == null ? "" : castingEquipmentSlot;
        if (syncedData != null) {
            syncedData.setIsCasting(true, castingSpellId, spellLevel);
        }
    }

    /** Ends the cast: its data is reset and forgotten. */
    public void resetCastingState() {
        this.isCasting = false;
        this.castingSpellId = "";
        this.castingSpellLevel = 0;
        this.castDurationRemaining = 0;
        this.castSource = null;
        this.castingEquipmentSlot = "";
        this.castingItem = ItemStack.EMPTY;
        if (syncedData != null) {
            syncedData.setIsCasting(false, "", 0);
        }
        resetAdditionalCastData();
    }

    /** Counts the cast down by one tick. */
    public void handleCastDuration() {
        castDurationRemaining--;
    }

    public boolean isCasting() {
        return isCasting;
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public String getCastingEquipmentSlot() {
        return castingEquipmentSlot;
    }

    public ItemStack getPlayerCastingItem() {
        return castingItem;
    }

    public void setPlayerCastingItem(ItemStack stack) {
        this.castingItem = stack == null ? ItemStack.EMPTY : stack;
    }

    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void setAdditionalCastData(ICastData data) {
        this.additionalCastData = data;
    }

    public void resetAdditionalCastData() {
        if (additionalCastData != null) {
            additionalCastData.reset();
            additionalCastData = null;
        }
    }
}
