// Stand-in for the spell mod's SpellAnimations: the named cast animations.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

/**
 * AnimationHolder in this stub ignores both constructor arguments, so these constants name no
 * playable animation.
 */
public class SpellAnimations {
    public static final AnimationHolder ONE_HANDED_HORIZONTAL_SWING_ANIMATION =
            new AnimationHolder("horizontal_slash_one_handed", true);
    public static final AnimationHolder ANIMATION_LONG_CAST = new AnimationHolder("long_cast", false);
    public static final AnimationHolder SELF_CAST_ANIMATION = new AnimationHolder("self_cast", true);
    public static final AnimationHolder ANIMATION_CONTINUOUS_CAST = new AnimationHolder("continuous_cast", false);

    private SpellAnimations() {
    }
}
