/*
 * Builds and caches render types that draw entity textures through the paint shader, one set for
 * bodies and one for armour, and feeds them paint parameters for each draw. register reloads the
 * shader and empties both caches, while buffers stores the current Material in shared static state
 * and hands out one reusable immediate buffer source. Each type's setup reads that Material when
 * its batch is drawn, so callers set it through buffers before drawing with of or armor and keep
 * it until those buffers are flushed. If the shader is absent or no Material is set, setup stops
 * after the base translucent state, and the draw keeps the base shader.
 */
package dev.torlania.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.torlania.TorlaNia;
import dev.torlania.core.ColorState;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4fStack;
import org.slf4j.LoggerFactory;

/** Translucent entity pass that draws paint over entities with the paint shader. */
public final class PaintRenderType {
	private static ShaderInstance shader;
	/**
	 * Holds one paint type per texture, built on first request and emptied in register; armour
	 * types are cached separately below.
	 */
	private static final Map<ResourceLocation, RenderType> TYPES = new HashMap<>();
	private static final Map<ResourceLocation, RenderType> ARMOR_TYPES = new HashMap<>();
	// Shrinks the view slightly toward the camera so the armour layer draws over the body.
	private static final float ARMOR_VIEW_OFFSET = 1.0F - 1.0F / (1 << 12);

	/**
	 * partial is the frame's partial tick, used for coverage and for the fuse; gameTime sets the
	 * blink phase.
	 */
	public record Material(ClientPaintState.Visual visual, float partial, long gameTime) {
	}

	private static MultiBufferSource.BufferSource buffers;
	/**
	 * Every paint type's setup reads this when its batch is drawn, and it is only set through
	 * buffers.
	 */
	private static Material material;

	public static void register(RegisterShadersEvent event) {
		// Reset before loading, so a failed load leaves available() false and the types are built
		// again afterwards.
		shader = null;
		TYPES.clear();
		ARMOR_TYPES.clear();
		try {
			event.registerShader(
					new ShaderInstance(event.getResourceProvider(), TorlaNia.id("paint"), DefaultVertexFormat.NEW_ENTITY),
					loaded -> shader = loaded);
		} catch (IOException e) {
			LoggerFactory.getLogger("TorlaNia").error("Paint shader unavailable; gameplay remains active", e);
		}
	}

	public static boolean available() {
		return shader != null && PaintConfig.ENABLED.get();
	}

	public static MultiBufferSource.BufferSource buffers(Material value) {
		material = value;
		// Created with a 256 KiB buffer on first use and reused after that.
		if (buffers == null) buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256 * 1024));
		return buffers;
	}

	public static RenderType of(ResourceLocation texture) {
		return TYPES.computeIfAbsent(texture, t -> create(t, false));
	}

	public static RenderType armor(ResourceLocation texture) {
		return ARMOR_TYPES.computeIfAbsent(texture, t -> create(t, true));
	}

	/** Wraps the translucent entity type of the texture with the paint shader and its uniforms. */
	private static RenderType create(ResourceLocation t, boolean armor) {
		RenderType base = RenderType.entityTranslucent(t);
		// Named per texture and per body or armour variant, with quads, a 256 KiB buffer, no
		// crumbling and sorting on upload.
		return new RenderType("torlania_paint" + (armor ? "_armor/" : "/") + t,
				DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256 * 1024, false, true, () -> {
			base.setupRenderState();
			if (armor) {
				// The matrix pushed here is popped in the clear step, which keeps the model-view
				// stack balanced across draws.
				Matrix4fStack view = RenderSystem.getModelViewStack();
				view.pushMatrix();
				view.scale(ARMOR_VIEW_OFFSET, ARMOR_VIEW_OFFSET, ARMOR_VIEW_OFFSET);
				RenderSystem.applyModelViewMatrix();
			}
			RenderSystem.enablePolygonOffset();
			// The negative offset pulls the paint toward the camera so it passes the depth test
			// against the coplanar entity surface.
			RenderSystem.polygonOffset(-1.0F, -1.0F);
			// Coplanar layers must not occlude one another through the base's depth write.
			RenderSystem.depthMask(false);
			ShaderInstance s = shader;
			if (s == null || material == null) return;
			ClientPaintState.Visual v = material.visual;
			PaintPalette.Tones tones = PaintPalette.of(v.state());
			color(s, "PaintBase", tones.base());
			color(s, "PaintDark", tones.dark());
			color(s, "PaintLight", tones.light());
			color(s, "Fleck0", PaintPalette.of(ColorState.RED).base());
			color(s, "Fleck1", PaintPalette.of(ColorState.GREEN).base());
			color(s, "Fleck2", PaintPalette.of(ColorState.BLUE).base());
			// Flecks appear only on white paint.
			s.safeGetUniform("FleckChance").set(v.state() == ColorState.WHITE ? 0.09F : 0F);
			s.safeGetUniform("DiffuseFloor").set(PaintConfig.DIFFUSE_FLOOR.get().floatValue());
			s.safeGetUniform("Coverage").set((float) v.coverage(material.partial));
			s.safeGetUniform("NoiseScale").set(PaintConfig.NOISE.get().floatValue());
			// Maps the low 16 bits of the UUID hash onto 0 to 32, so each entity gets its own
			// noise offset; for example, 0x8000 gives 32768/65535*32, about 16.0.
			s.safeGetUniform("Seed").set(((v.snapshot.uuid().hashCode() & 0xFFFF) / 65535.0F) * 32.0F);
			// Flashes faster as the detonation fuse runs down.
			s.safeGetUniform("Blink").set(blink(v, material));
			s.safeGetUniform("Coat").set(v.snapshot.carapace() ? 1.0F : 0.0F);
			color(s, "PaintMid", PaintPalette.BLACK_MID);
			color(s, "PaintDeep", PaintPalette.BLACK_DEEP);
			// The mid and deep black tones are always uploaded, but the gradient is switched on
			// only for black paint.
			s.safeGetUniform("Gradient").set(v.state() == ColorState.BLACK ? 1.0F : 0.0F);
			s.safeGetUniform("Gray").set(v.gray() ? 1.0F : 0.0F);
			// Replaces the base type's shader once the uniforms are set.
			RenderSystem.setShader(() -> s);
		}, () -> {
			// Undoes setup in reverse order, restoring the state that was in place before this
			// type was drawn.
			RenderSystem.disablePolygonOffset();
			RenderSystem.depthMask(true);
			if (armor) {
				RenderSystem.getModelViewStack().popMatrix();
				RenderSystem.applyModelViewMatrix();
			}
			base.clearRenderState();
		}) {
		};
	}

	/**
	 * Splits 0xRRGGBB into three channels from 0 to 1; for example, 0xFF8000 gives (1.0, about
	 * 0.502, 0.0).
	 */
	private static void color(ShaderInstance instance, String name, int rgb) {
		instance.safeGetUniform(name).set(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
	}

	private static float blink(ClientPaintState.Visual v, Material m) {
		// With no detonation scheduled, there is no blink.
		if (v.snapshot.detonateAt() <= 0) return 0.0F;
		float fuse = v.collapse(m.partial);
		// Above 0.88 the blink toggles every tick, above 0.5 every 2 ticks, and otherwise every 4
		// ticks.
		int halfPeriod = fuse > 0.88F ? 1 : fuse > 0.5F ? 2 : 4;
		// For example, with halfPeriod 4, game times 0 to 3 give 1 and game times 4 to 7 give 0.
		return (m.gameTime / halfPeriod) % 2 == 0 ? 1.0F : 0.0F;
	}

	private PaintRenderType() {
	}
}
