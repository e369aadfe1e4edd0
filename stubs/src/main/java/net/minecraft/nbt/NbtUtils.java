// Stand-in for Minecraft's NbtUtils: UUIDs to and from four-int array tags.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    public static IntArrayTag createUUID(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of length 4, but found " + tag);
        }
        int[] v = array.getAsIntArray();
        long most = (long) v[0] << 32 | v[1] & 0xFFFFFFFFL;
        long least = (long) v[2] << 32 | v[3] & 0xFFFFFFFFL;
        return new UUID(most, least);
    }

    private NbtUtils() {
    }
}
