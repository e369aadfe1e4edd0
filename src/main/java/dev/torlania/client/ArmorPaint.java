/*
 * Repaints an entity's worn vanilla armour with the paint render type. find reads the inner and
 * outer humanoid models out of the renderer's armour layer. render then poses those models like
 * the parent and limits them to each slot's parts. It draws each armour layer texture whose tint
 * isn't zero, and GeckoLib armour is left alone.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Redraws an entity's vanilla armour pieces (inner model for legs, outer for the rest) with the paint render type, posed like the parent model. */
final class ArmorPaint {

	private static final EquipmentSlot[] SLOTS = {
			EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};

	/**
	 * Set after the first reflection failure, so later failures return null without logging again.
	 */
	private static boolean warned;

	record Models(HumanoidModel<?> inner, HumanoidModel<?> outer) {
	}

	/** Null when the renderer has no armour layer or the reflection fails; the failure is warned about once. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static Models find(LivingEntityRenderer renderer) {
		try {
			// The private layers list is read by reflection; only the first HumanoidArmorLayer
			// found supplies the models.
			List<Object> layers = ObfuscationReflectionHelper.getPrivateValue(LivingEntityRenderer.class, renderer, "layers");
			if (layers == null) {
				return null;
			}
			for (Object layer : layers) {
				if (layer instanceof HumanoidArmorLayer armor) {
					return new Models(
							ObfuscationReflectionHelper.getPrivateValue(HumanoidArmorLayer.class, armor, "innerModel"),
							ObfuscationReflectionHelper.getPrivateValue(HumanoidArmorLayer.class, armor, "outerModel"));
				}
			}
			return null;
		} catch (RuntimeException e) {
			if (!warned) {
				LoggerFactory.getLogger("TorlaNia").warn("Armour models unavailable; armour stays unpainted", e);
			}
			warned = true;
			return null;
		}
	}

	static void render(Models models, HumanoidModel parent, LivingEntity entity, PoseStack pose, int light, MultiBufferSource.BufferSource buffers) {
		// A reflected field may hold null, in which case painting is skipped entirely.
		if (models.inner() == null || models.outer() == null) {
			return;
		}
		for (EquipmentSlot slot : SLOTS) {
			ItemStack stack = entity.getItemBySlot(slot);
			// Skips stacks that aren't armour and armour sitting in a slot it isn't made for, such
			// as a helmet placed in the chest slot.
			if (!(stack.getItem() instanceof ArmorItem armorItem) || armorItem.getEquipmentSlot() != slot) {
				continue;
			}
			boolean inner = slot == EquipmentSlot.LEGS;
			// Only LEGS uses the inner model, which matches the inner flag passed to the texture
			// lookup below.
			HumanoidModel base = inner ? models.inner() : models.outer();
			if (GeoRenderProvider.of(stack).getGeoArmorRenderer(entity, stack, slot, base) != null) {
				continue; // GeckoLib armour is skipped
			}
			// Copying the parent's pose makes the painted armour follow the entity's current pose
			// instead of a default stance.
			parent.copyPropertiesTo(base);
			show(base, slot);
			// The item may supply its own model; a GeckoLib armour renderer returned here is
			// skipped too.
			Model model = ClientHooks.getArmorModel(entity, stack, slot, base);
			if (model instanceof GeoArmorRenderer) {
				continue;
			}
			IClientItemExtensions extensions = IClientItemExtensions.of(stack);
			int fallback = extensions.getDefaultDyeColor(stack);
			List<ArmorMaterial.Layer> layers = armorItem.getMaterial().value().layers();
			for (int i = 0; i < layers.size(); i++) {
				if (extensions.getArmorLayerTintColor(stack, entity, layers.get(i), i, fallback) == 0) {
					continue; // layers with a zero tint are skipped
				}
				RenderType type = PaintRenderType.armor(ClientHooks.getArmorTexture(entity, stack, layers.get(i), inner, slot));
				// Drawn in full white with no overlay. The batch for this render type is ended
				// right away, so each layer is flushed before the next one is drawn.
				model.renderToBuffer(pose, buffers.getBuffer(type), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
				buffers.endBatch(type);
			}
		}
	}

	/** Shows only the model parts the slot covers. */
	private static void show(HumanoidModel<?> model, EquipmentSlot slot) {
		// The outer model is shared by HEAD, CHEST and FEET, so hiding everything first stops
		// parts from an earlier slot, such as the chest's arms, from staying visible on boots.
		model.setAllVisible(false);
		switch (slot) {
			case HEAD -> {
				model.head.visible = true;
				model.hat.visible = true;
			}
			case CHEST -> {
				model.body.visible = true;
				model.rightArm.visible = true;
				model.leftArm.visible = true;
			}
			case LEGS -> {
				model.body.visible = true;
				model.rightLeg.visible = true;
				model.leftLeg.visible = true;
			}
			case FEET -> {
				model.rightLeg.visible = true;
				model.leftLeg.visible = true;
			}
			default -> {
			}
		}
	}

	private ArmorPaint() {
	}
}
