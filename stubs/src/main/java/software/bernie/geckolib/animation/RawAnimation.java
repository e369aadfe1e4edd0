// Stand-in for GeckoLib's RawAnimation: a sequence of named animation stages, each with its looping.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private enum Loop { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    private record Stage(String animation, Loop loop) {
    }

    /**
     * Stages are stored but never read back in this stub, unlike GeckoLib, which hands them to its
     * controllers.
     */
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        return then(animation, Loop.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animation) {
        return then(animation, Loop.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animation) {
        return then(animation, Loop.HOLD_ON_LAST_FRAME);
    }

    private RawAnimation then(String animation, Loop loop) {
        stages.add(new Stage(animation, loop));
        return this;
    }
}
