// Stand-in for GeckoLib's BakedGeoModel: a loaded GeckoLib model's top bones (no geo files are baked here, so it has none).
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
