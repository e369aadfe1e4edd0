package dev.torlania.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.torlania.TorlaNia;
import dev.torlania.registry.ColorItems;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor.ABGR32;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import org.slf4j.LoggerFactory;

/**
 * Colours the dyeable items: their item tints, the dyed model property and
 * the worn texture of the Artist's Garb.
 */
public final class DyedLook {
    /** How much of its gap to full brightness the detail colour keeps. */
    public static final float DETAIL = 0.08F;

    /** The undyed worn texture. */
    private static final ResourceLocation WORN = TorlaNia.id("textures/models/armor/artist.png");

    /**
     * Which pixels are cloth and which are detail: where the mask is opaque,
     * its red channel is the shade of the dyed cloth; elsewhere the base pixel
     * is detail.
     */
    private static final ResourceLocation WORN_CLOTH = TorlaNia.id("textures/models/armor/artist_cloth.png");

    /**
     * Dyed textures already baked, by colour, in access order so the least
     * recently used one goes first once there are more than {@link #KEPT}.
     */
    private static final Map<Integer, ResourceLocation> BAKED = new LinkedHashMap<>(16, 0.75F, true);
    /**
     * Most dyed textures kept at once before the least recently used one is released.
     */
    private static final int KEPT = 64;

    /** The stack's dye, or -1 where the piece was never dyed. */
    public static int dye(@Nullable ItemStack stack) {
        DyedItemColor dyed = stack == null ? null : stack.get(DataComponents.DYED_COLOR);
        // Only the low 24 bits are kept, so a dyed piece is never negative and -1 stays free to
        // mean undyed.
        return dyed == null ? -1 : dyed.rgb() & 0xFFFFFF;
    }

    /**
     * The detail's colour: the dye's hue at full brightness, pulled most of the
     * way toward white.
     */
    public static int detail(int rgb) {
        // Example: 0x804020 has a top of 128, lifts to 255, 127.5 and 63.75, and becomes 0xFFF5F0.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int top = Math.max(r, Math.max(g, b));
        if (top == 0) {
            // Black has no hue to lift; the detail goes white.
            return 0xFFFFFF;
        }
        return toward(255F * r / top) << 16
                | toward(255F * g / top) << 8
                | toward(255F * b / top);
    }

    /** One channel, the way {@link #DETAIL} moves every one of them. */
    private static int toward(float from) {
        // Keeps 8% of the gap to 255, so every channel ends between 235 and 255; 0 gives 234.6,
        // rounded to 235.
        return Math.round(255F + (from - 255F) * DETAIL);
    }

    /** Layer 0 stains the cloth, layer 1 is the detail drawn over it. */
    public static int tint(ItemStack stack, int layer) {
        int dye = dye(stack);
        // Undyed pieces and any layer other than 0 or 1 draw untinted, as opaque white.
        if (dye < 0 || layer < 0 || layer > 1) {
            return 0xFFFFFFFF;
        }
        return 0xFF000000 | (layer == 0 ? dye : detail(dye));
    }

    public static void colors(RegisterColorHandlersEvent.Item event) {
        for (DeferredItem<Item> item : ColorItems.dyeable()) {
            event.register(DyedLook::tint, item.get());
        }
    }

    /** Lets the item models switch to a dyed variant. */
    public static void properties() {
        for (DeferredItem<Item> item : ColorItems.dyeable()) {
            ItemProperties.register(item.get(), TorlaNia.id("dyed"),
                    (stack, level, entity, seed) -> stack.has(DataComponents.DYED_COLOR) ? 1F : 0F);
        }
    }

    /** What to draw the coat with, when it is being drawn. */
    public static ResourceLocation worn(ItemStack stack) {
        int dye = dye(stack);
        if (dye < 0) {
            return WORN;
        }
        ResourceLocation baked = BAKED.get(dye);
        if (baked == null) {
            baked = bake(dye);
            // A failed bake stores WORN under this dye too, so it is not retried until evicted or
            // reloaded.
            BAKED.put(dye, baked);
            if (BAKED.size() > KEPT) {
                // The map is in access order, so the first entry is the least recently used.
                var eldest = BAKED.entrySet().iterator().next();
                // WORN is the shared base texture, not one baked here, so it is never released.
                if (!eldest.getValue().equals(WORN)) {
                    // The dye just stored is the most recently used, so the evicted entry is
                    // always a different one.
                    Minecraft.getInstance().getTextureManager().release(eldest.getValue());
                }
                BAKED.remove(eldest.getKey());
            }
        }
        return baked;
    }

    /**
     * Builds the worn texture for one dye: cloth pixels take the dye at the
     * mask's shade, every other pixel is multiplied by the detail colour.
     */
    private static ResourceLocation bake(int rgb) {
        Minecraft minecraft = Minecraft.getInstance();
        int dyeR = rgb >> 16 & 0xFF;
        int dyeG = rgb >> 8 & 0xFF;
        int dyeB = rgb & 0xFF;
        int detail = detail(rgb);
        int detailR = detail >> 16 & 0xFF;
        int detailG = detail >> 8 & 0xFF;
        int detailB = detail & 0xFF;

        // The streams and source images close here; out is not in this list because the
        // DynamicTexture keeps it.
        try (InputStream plain = minecraft.getResourceManager().open(WORN);
             InputStream map = minecraft.getResourceManager().open(WORN_CLOTH);
             NativeImage base = NativeImage.read(plain);
             NativeImage cloth = NativeImage.read(map)) {
            // Allocated zeroed, so the transparent pixels skipped below stay transparent.
            NativeImage out = new NativeImage(base.getWidth(), base.getHeight(), true);
            for (int y = 0; y < base.getHeight(); y++) {
                for (int x = 0; x < base.getWidth(); x++) {
                    int pixel = base.getPixelRGBA(x, y);
                    int alpha = ABGR32.alpha(pixel);
                    if (alpha == 0) {
                        continue;
                    }
                    // Where the mask is smaller than the base, pixels outside it count as detail.
                    boolean onCloth = x < cloth.getWidth() && y < cloth.getHeight()
                            && ABGR32.alpha(cloth.getPixelRGBA(x, y)) != 0;
                    int r, g, b;
                    if (onCloth) {
                        // The mask's red scales the dye; a dye channel of 200 at a level of 128
                        // gives 100.
                        int level = ABGR32.red(cloth.getPixelRGBA(x, y));
                        r = dyeR * level / 255;
                        g = dyeG * level / 255;
                        b = dyeB * level / 255;
                    } else {
                        r = ABGR32.red(pixel) * detailR / 255;
                        g = ABGR32.green(pixel) * detailG / 255;
                        b = ABGR32.blue(pixel) * detailB / 255;
                    }
                    // NativeImage pixels are ABGR, hence blue before red; the base pixel's alpha
                    // is kept.
                    out.setPixelRGBA(x, y, ABGR32.color(alpha, b, g, r));
                }
            }
            // One id per colour, such as dyed/artist_804020 for 0x804020.
            ResourceLocation id = TorlaNia.id("dyed/artist_" + String.format("%06x", rgb));
            minecraft.getTextureManager().register(id, new DynamicTexture(out));
            return id;
        } catch (IOException | RuntimeException e) {
            // A broken or missing texture falls back to the undyed one.
            LoggerFactory.getLogger("TorlaNia").warn("Cannot dye the worn Artist's Garb", e);
            return WORN;
        }
    }

    /** Drops every baked texture, since the base textures may have changed on a reload. */
    public static void reload() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        for (ResourceLocation baked : BAKED.values()) {
            if (!baked.equals(WORN)) {
                textures.release(baked);
            }
        }
        // Cleared only after releasing, so no baked texture is left registered without an entry.
        BAKED.clear();
    }

    private DyedLook() {
    }
}
