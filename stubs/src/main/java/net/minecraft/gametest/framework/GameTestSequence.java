// Stand-in for Minecraft's GameTestSequence: steps run in order; a waiting step is retried each tick until it passes.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestInfo parent;
    private final List<Runnable> events = new ArrayList<>();

    GameTestSequence(GameTestInfo parent) {
        this.parent = parent;
    }

    /** Waits until the assertion passes (it is retried each tick until the timeout). */
    public GameTestSequence thenWaitUntil(Runnable assertion) {
        events.add(assertion);
        return this;
    }

    /** Runs once; a failed assertion fails the test. */
    public GameTestSequence thenExecute(Runnable action) {
        events.add(() -> {
            try {
                action.run();
            } catch (GameTestAssertException e) {
                parent.fail(e);
            }
        });
        return this;
    }

    public void thenSucceed() {
        events.add(parent::succeed);
    }

    /** Runs the steps in order until one is not yet satisfied; at the timeout that one fails the test. */
    void tick(boolean last) {
        try {
            while (!events.isEmpty() && !parent.isDone()) {
                events.get(0).run();
                events.remove(0);
            }
        } catch (GameTestAssertException e) {
            if (last) parent.fail(e);
        }
    }
}
