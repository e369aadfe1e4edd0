// Stand-in for GeckoLib's GeoArmorRenderer: the client renderer of a GeckoLib armour item (draws nothing here).
package software.bernie.geckolib.renderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.Color;

public class GeoArmorRenderer<T extends Item & GeoItem> {
    protected final GeoModel<T> model;
    /** The stack being rendered; empty while nothing is rendered. */
    protected ItemStack currentStack = ItemStack.EMPTY;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public ItemStack getCurrentStack() {
        return currentStack;
    }
}
