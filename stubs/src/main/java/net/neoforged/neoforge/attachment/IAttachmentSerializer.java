// Stand-in for NeoForge's IAttachmentSerializer: writes an attachment to NBT and reads it back.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The saved form, or null to save nothing. */
    S write(T attachment, HolderLookup.Provider provider);
}
