// Stand-in for Minecraft's EntityModelSet: the registered layer definitions, baked into model parts on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Called by the client while loading: each registered definition is built once. */
    public void register(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        roots.put(layer, definition.get());
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.bakeRoot();
    }
}
