// Stand-in for GeckoLib's Color: a packed ARGB colour.
package software.bernie.geckolib.util;

public final class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    private Color(int argb) {
    }
}
