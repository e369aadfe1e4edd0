// Stand-in for NeoForge's ModConfigSpec: named values that hold their defaults until set.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    public static class Builder {
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String section) {
            return this;
        }

        public Builder pop() {
            return this;
        }

        /**
         * The name, min and max are ignored, so no value is range-checked, unlike NeoForge.
         */
        public DoubleValue defineInRange(String name, double value, double min, double max) {
            return new DoubleValue(value);
        }

        public IntValue defineInRange(String name, int value, int min, int max) {
            return new IntValue(value);
        }

        public BooleanValue define(String name, boolean value) {
            return new BooleanValue(value);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        /**
         * This gives the default at once, while NeoForge's get throws until the config has loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double value) {
            super(value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int value) {
            super(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean value) {
            super(value);
        }
    }
}
