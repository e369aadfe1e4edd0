// Stand-in for GeckoLib's GeoBone: a named bone of a GeckoLib model.
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
