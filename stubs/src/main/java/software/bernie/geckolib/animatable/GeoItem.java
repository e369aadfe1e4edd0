// Stand-in for GeckoLib's GeoItem: an item (or armour) animated by GeckoLib; it hands its client renderers to GeckoLib.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Called once on the client: the item hands over the provider of its renderers. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
