// Stand-in for Minecraft's Mth: small math helpers (clamping, flooring, angles).
package net.minecraft.util;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class Mth {
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    /** Whether the two values differ by less than 1e-5. */
    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < 1.0E-5;
    }

    /** A random (version 4) UUID from a non-secure random source. */
    public static UUID createInsecureUUID() {
        long most = ThreadLocalRandom.current().nextLong() & -61441L | 16384L;
        long least = ThreadLocalRandom.current().nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(most, least);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    /** a / b rounded up, for positive b. */
    public static int positiveCeilDiv(int a, int b) {
        return -Math.floorDiv(-a, b);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /** Sine looked up in a table of 65536 steps of the full turn, as the game does. */
    private static final float[] SIN = new float[65536];

    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }

    public static float sin(float radians) {
        return SIN[(int) (radians * 10430.378F) & 65535];
    }

    public static float cos(float radians) {
        return SIN[(int) (radians * 10430.378F + 16384.0F) & 65535];
    }

    /** An angle in degrees brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    /** Turns {@code current} towards {@code target} by at most {@code step} degrees, the short way round. */
    public static float approachDegrees(float current, float target, float step) {
        float difference = degreesDifference(current, target);
        return current + clamp(difference, -step, step);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
