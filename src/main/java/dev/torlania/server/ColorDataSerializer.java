/*
 * Converts ColorData to and from a CompoundTag for attachment persistence. write returns null for
 * empty data. Otherwise it stores each color's stack list under the color's name, plus timing,
 * caster, carapace, black and collapse fields. read always builds a fresh ColorData and cleans
 * what it loads, so damaged values become defaults rather than invalid state. putWhite and white
 * are separate static helpers that store and read a WhitePaint as a three-value list under
 * "White".
 */
package dev.torlania.server;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorComponent;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

public final class ColorDataSerializer implements IAttachmentSerializer<CompoundTag, ColorData> {
    @Override
    public ColorData read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
        ColorData data = new ColorData();
        // At most three finite, positive powers are restored per color.
        for (BaseColor color : BaseColor.values()) {
            ListTag list = tag.getList(color.name(), Tag.TAG_DOUBLE);
            // Entries beyond MAX_STACKS are ignored. NaN, infinite, zero and negative powers are
            // skipped.
            for (int i = 0; i < Math.min(ColorComponent.MAX_STACKS, list.size()); i++) {
                double power = list.getDouble(i);
                if (Double.isFinite(power) && power > 0.0) data.component(color).add(power);
            }
        }
        // Missing keys read back as 0, an empty string or false through CompoundTag defaults.
        data.expiresAt = tag.getLong("Expiration");
        data.nextDotAt = tag.getLong("Dot");
        if (tag.hasUUID("Caster")) data.caster = tag.getUUID("Caster");
        data.sourceSpell = tag.getString("Spell");
        // Out-of-range counts are clamped; a stored 99 becomes BLACK_STACKS.
        data.blackStacks = Math.clamp(tag.getInt("BlackStacks"), 0, ColorData.BLACK_STACKS);
        data.blackExpiresAt = tag.getLong("BlackExpiration");
        double blackPower = tag.getDouble("BlackPower");
        // NaN or infinite values become 0, and negative values become 0.
        data.blackPower = Double.isFinite(blackPower) ? Math.max(0.0, blackPower) : 0.0;
        data.grayUntil = Math.max(0L, tag.getLong("Gray"));
        // data.state() is computed from the stacks restored above, so this check must come after
        // the color loop.
        if (tag.getLong("DetonateAt") > 0L && (data.state() == ColorState.WHITE || data.blackStacks >= ColorData.BLACK_STACKS)) {
            // A pending collapse is only restored for a white or fully blackened target.
            data.blackStacks = ColorData.BLACK_STACKS;
            data.blackStartedAt = tag.getLong("BlackStartedAt");
            data.detonateAt = tag.getLong("DetonateAt");
            double power = tag.getDouble("CollapsePower");
            data.collapsePower = Double.isFinite(power) ? Math.max(0.0, power) : 0.0;
        }
        // The carapace flag is dropped when no color state was restored.
        data.carapace = tag.getBoolean("Carapace") && data.state() != ColorState.NONE;
        return data;
    }

    /// Stores the white paint's per-color powers as a list under "White".
    public static void putWhite(CompoundTag tag, WhitePaint paint) {
        if (paint == null) return;
        ListTag list = new ListTag();
        // Values are written in BaseColor.values() order, and white reads them back by position.
        for (BaseColor color : BaseColor.values()) list.add(DoubleTag.valueOf(paint.of(color)));
        tag.put("White", list);
    }

    public static WhitePaint white(CompoundTag tag) {
        ListTag list = tag.getList("White", Tag.TAG_DOUBLE);
        try {
            // A list of any length other than 3 yields null, and so does a WhitePaint constructor
            // that rejects the values.
            return list.size() == 3
                    ? new WhitePaint(list.getDouble(0), list.getDouble(1), list.getDouble(2))
                    : null;
        } catch (IllegalArgumentException corruptedWhite) {
            return null;
        }
    }

    @Override
    public CompoundTag write(ColorData data, HolderLookup.Provider lookup) {
        // Empty data produces no tag.
        if (data.isEmpty()) return null;
        CompoundTag tag = new CompoundTag();
        for (BaseColor color : BaseColor.values()) {
            ListTag list = new ListTag();
            data.component(color).stacks().forEach(power -> list.add(DoubleTag.valueOf(power)));
            tag.put(color.name(), list);
        }
        tag.putLong("Expiration", data.expiresAt);
        tag.putLong("Dot", data.nextDotAt);
        if (data.caster != null) tag.putUUID("Caster", data.caster);
        tag.putString("Spell", data.sourceSpell);
        if (data.carapace) tag.putBoolean("Carapace", true);
        // Collapse fields are always written, but read only applies them when DetonateAt is above
        // 0.
        tag.putLong("BlackStartedAt", data.blackStartedAt);
        tag.putLong("DetonateAt", data.detonateAt);
        tag.putDouble("CollapsePower", data.collapsePower);
        // Black fields are written only while stacks exist; otherwise read falls back to zeros.
        if (data.blackStacks > 0) {
            tag.putInt("BlackStacks", data.blackStacks);
            tag.putLong("BlackExpiration", data.blackExpiresAt);
            tag.putDouble("BlackPower", data.blackPower);
        }
        if (data.grayUntil > 0L) tag.putLong("Gray", data.grayUntil);
        return tag;
    }
}
