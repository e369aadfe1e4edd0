/*
 * Makes painted living entities near the local player glow on the client while the player has the
 * abyssal eye equipped through Curios. Each tick call rebuilds the set of entity ids that should
 * glow. It clears the glow bit on ids lit last time that are no longer wanted, then sets it on the
 * wanted ones. The lit set carries that ownership between calls, so the code only clears glow it
 * set itself.
 */
package dev.torlania.client;

import dev.torlania.ColorConfig;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.CuriosApi;

/** Abyssal eye: painted mobs near the wearer glow on the client. */
public final class AbyssGlow {

	private static final int GLOWING = 6; // bit 6 of Entity.DATA_SHARED_FLAGS_ID
	/**
	 * Ids whose glow bit was set by tick; the set is replaced whole at the end of each call.
	 */
	private static Set<Integer> lit = new HashSet<>();
	private static EntityDataAccessor<Byte> flags;

	@SuppressWarnings("unchecked")
	private static EntityDataAccessor<Byte> flags() {
		// The accessor is read once by reflection from the static field and then cached; a missing
		// field surfaces as an IllegalStateException.
		if (flags == null) {
			try {
				var field = Entity.class.getDeclaredField("DATA_SHARED_FLAGS_ID");
				field.setAccessible(true);
				flags = (EntityDataAccessor<Byte>) field.get(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return flags;
	}

	// Whether the viewer should see the other entity glow
	public static boolean shows(LivingEntity viewer, LivingEntity other, boolean painted, double reach) {
		// The range check compares squared distances, so a reach of 8 accepts entities up to 64 in
		// distanceToSqr.
		return painted
				&& other != viewer
				&& other.isAlive()
				&& !viewer.isAlliedTo(other)
				&& other.distanceToSqr(viewer) <= reach * reach;
	}

	private static boolean painted(LivingEntity entity) {
		ClientPaintState.Visual visual = ClientPaintState.get(entity);
		return visual != null && !visual.gray() && visual.state() != ColorState.NONE;
	}

	private static void set(Entity entity, boolean on) {
		byte now = entity.getEntityData().get(flags());
		// Sets or clears bit 6 (value 64): a flags byte of 0x01 becomes 0x41 when turned on, and
		// 0x41 goes back to 0x01 when turned off; unchanged bytes are not written back.
		byte want = (byte) (on ? now | (1 << GLOWING) : now & ~(1 << GLOWING));
		if (want != now) {
			entity.getEntityData().set(flags(), want);
		}
	}

	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		var player = mc.player;
		var level = mc.level;

		Set<Integer> want = new HashSet<>();
		if (player != null && level != null && CuriosApi.getCuriosInventory(player)
				.map(c -> c.isEquipped(ColorItems.ABYSSAL_EYE.get())).orElse(false)) {
			double reach = ColorConfig.ABYSS_RADIUS.get();
			for (Entity entity : level.entitiesForRendering()) {
				if (entity instanceof LivingEntity living && shows(player, living, painted(living), reach)) {
					want.add(entity.getId());
				}
			}
		}

		Set<Integer> next = new HashSet<>();
		if (level != null) {
			for (int id : lit) {
				if (!want.contains(id) && level.getEntity(id) instanceof Entity entity) {
					set(entity, false);
				}
			}
			for (int id : want) {
				if (level.getEntity(id) instanceof Entity entity) {
					// Only claim entities we lit ourselves or that aren't already glowing
					// for another reason.
					if (lit.contains(id) || !entity.isCurrentlyGlowing()) {
						set(entity, true);
						next.add(id);
					}
				}
			}
		}
		lit = next;
	}

	private AbyssGlow() {
	}
}
