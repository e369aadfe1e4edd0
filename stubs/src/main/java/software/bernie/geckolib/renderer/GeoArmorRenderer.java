// Stand-in for GeckoLib's GeoArmorRenderer: the client renderer of a GeckoLib armour item (draws nothing here).
package software.bernie.geckolib.renderer;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;

public class GeoArmorRenderer<T extends Item & GeoItem> {
}
