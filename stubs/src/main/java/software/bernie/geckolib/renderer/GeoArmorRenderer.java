// Stand-in for GeckoLib's GeoArmorRenderer: the client renderer of a GeckoLib armour item (draws nothing here); once built it posts GeoRenderEvent.Armor.CompileRenderLayers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

/**
 * No renderToBuffer override here, so only the inherited vanilla HumanoidModel drawing applies,
 * unlike GeckoLib, which draws the item's baked GeckoLib model.
 */
@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();
    /** The stack being rendered; empty while nothing is rendered. */
    protected ItemStack currentStack = ItemStack.EMPTY;
    @Nullable
    protected Entity currentEntity;
    @Nullable
    protected EquipmentSlot currentSlot;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32).bakeRoot());
        this.model = model;
        NeoForge.EVENT_BUS.post(new GeoRenderEvent.Armor.CompileRenderLayers(this));
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        layers.add(layer);
        return this;
    }

    public List<GeoRenderLayer<T>> getRenderLayers() {
        return layers;
    }

    /** Set before each render: who wears which stack in which slot. */
    public void prepForRender(@Nullable Entity entity, ItemStack stack, @Nullable EquipmentSlot slot) {
        currentEntity = entity;
        currentStack = stack;
        currentSlot = slot;
    }

    public ItemStack getCurrentStack() {
        return currentStack;
    }

    @Nullable
    public Entity getCurrentEntity() {
        return currentEntity;
    }
}
