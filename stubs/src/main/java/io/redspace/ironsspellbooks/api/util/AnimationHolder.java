// Stand-in for the spell mod's AnimationHolder: names a cast animation (playback is not modelled).
package io.redspace.ironsspellbooks.api.util;

public class AnimationHolder {
    private static final AnimationHolder PASS = new AnimationHolder("pass", true);

    public AnimationHolder(String path, boolean playOnce) {
    }

    /** No animation: the caster keeps whatever it is playing. */
    public static AnimationHolder pass() {
        return PASS;
    }
}
