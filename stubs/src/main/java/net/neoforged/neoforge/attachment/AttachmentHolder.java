// Stand-in for NeoForge's AttachmentHolder: stores data attachments, saves and loads them, copies them on death.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    /** The key under which an entity saves its attachments. */
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = Objects.requireNonNull(type.defaultValueSupplier.apply(this), "Default value of an attachment");
            attachments.put(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, Objects.requireNonNull(data, "Attachment data"));
    }

    /** The saved attachments by registry id, or null when none has a saved form. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag saved = write(entry.getKey(), entry.getValue(), provider);
            if (saved != null) {
                ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
                if (id == null) {
                    throw new IllegalStateException("Attachment type is not registered: " + entry.getKey());
                }
                tag.put(id.toString(), saved);
            }
        }
        return tag.isEmpty() ? null : tag;
    }

    /** Reads the attachments saved by serializeAttachments; unknown ids are skipped. */
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            // A malformed key throws through ResourceLocation.parse, while NeoForge parses it
            // leniently, logs it and skips it.
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) {
                // A read that throws is not caught here, while NeoForge logs the failure and skips
                // that attachment.
                readInto(type, tag.get(key), provider);
            }
        }
    }

    /** Copies the attachments of another holder through their saved form (on death only those marked so). */
    public void copyAttachmentsFrom(AttachmentHolder from, HolderLookup.Provider provider, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (isDeath && !type.copyOnDeath) {
                continue;
            }
            // The copy always goes through the saved form; NeoForge calls the type's copy handler
            // instead, which only by default does the same.
            Tag saved = write(type, entry.getValue(), provider);
            if (saved != null) {
                readInto(type, saved, provider);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag write(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        if (type.serializer != null) {
            return type.serializer.write((T) value, provider);
        }
        if (type.codec != null) {
            return CodecTags.encode(type.codec, (T) value);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> void readInto(AttachmentType<T> type, Tag saved, HolderLookup.Provider provider) {
        T value = null;
        if (type.serializer != null) {
            value = ((IAttachmentSerializer<Tag, T>) type.serializer).read(this, saved, provider);
        } else if (type.codec != null) {
            value = CodecTags.decode(type.codec, saved);
        }
        if (value != null) {
            attachments.put(type, value);
        }
    }
}
