// Stand-in for GeckoLib's GeoRenderProvider: the client renderers an item hands out (made once per item through GeoItem.createGeoRenderer).
package software.bernie.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };
    Map<Item, GeoRenderProvider> PROVIDERS = new ConcurrentHashMap<>();

    static GeoRenderProvider of(ItemStack stack) {
        return PROVIDERS.computeIfAbsent(stack.getItem(), item -> {
            GeoRenderProvider[] made = {DEFAULT};
            if (item instanceof GeoItem geo) geo.createGeoRenderer(provider -> made[0] = provider);
            return made[0];
        });
    }

    @Nullable
    default <T extends LivingEntity> GeoArmorRenderer<?> getGeoArmorRenderer(@Nullable T entity, ItemStack stack,
                                                                             @Nullable EquipmentSlot slot,
                                                                             @Nullable HumanoidModel<T> original) {
        return null;
    }
}
