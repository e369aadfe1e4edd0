// Stand-in for FML's ObfuscationReflectionHelper: reads a private field by name (names are not obfuscated here).
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    /** The field's value; a missing or unreadable field throws UnableToAccessFieldException. */
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> type, E instance, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new UnableToAccessFieldException(e);
        }
    }

    public static class UnableToAccessFieldException extends RuntimeException {
        UnableToAccessFieldException(Exception cause) {
            super(cause);
        }
    }

    private ObfuscationReflectionHelper() {
    }
}
