// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments, its text from the loaded language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(key);
        Object[] plain = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        try {
            // Uses String.format, so specifiers such as %d work here; Minecraft's own parser
            // accepts only %s, %n$s and %%, and keeps component arguments as styled parts.
            return String.format(Locale.ROOT, format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
