// Stand-in for GeckoLib's GeoRenderEvent: posted on the game bus when GeckoLib renderers are built (their render layers may be added then).
package software.bernie.geckolib.event;

import net.neoforged.bus.api.Event;

import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderEvent {
    abstract class Armor extends Event implements GeoRenderEvent {
        private final GeoArmorRenderer<?> renderer;

        protected Armor(GeoArmorRenderer<?> renderer) {
            this.renderer = renderer;
        }

        public GeoArmorRenderer<?> getRenderer() {
            return renderer;
        }

        public static class CompileRenderLayers extends Armor {
            public CompileRenderLayers(GeoArmorRenderer<?> renderer) {
                super(renderer);
            }

            @SuppressWarnings({"rawtypes", "unchecked"})
            public void addLayer(GeoRenderLayer layer) {
                getRenderer().addRenderLayer(layer);
            }
        }
    }
}
