// Stand-in for Minecraft's Painting: a hung picture.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    /**
     * Fixed here; Minecraft paintings vary and save their variant.
     */
    private net.minecraft.core.Holder<PaintingVariant> variant = net.minecraft.core.Holder.direct(
            new PaintingVariant(1, 1, net.minecraft.resources.ResourceLocation.withDefaultNamespace("kebab")));

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public net.minecraft.core.Holder<PaintingVariant> getVariant() {
        return variant;
    }
}
