// Stand-in for GeckoLib's AnimatableManager: holds the animation controllers an animatable registers.
package software.bernie.geckolib.animation;

import java.util.Collections;
import java.util.List;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }
}
