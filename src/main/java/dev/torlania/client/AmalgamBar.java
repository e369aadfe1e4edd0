/*
 * Maps each amalgam phase to a boss bar frame sprite and keeps the boss bar manager on the right
 * sprite for each amalgam UUID.
 */
package dev.torlania.client;

import dev.torlania.TorlaNia;
import dev.torlania.entity.ColorfulAmalgam;

import io.redspace.ironsspellbooks.api.util.BossbarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Boss bar frame sprites for the amalgam, one per phase. */
public final class AmalgamBar {

	public static final int WIDTH = 192, HEIGHT = 21, BUFFER = 6, LIFT = -2;

	private static final BossbarManager.BossbarSprite[] SPRITES = new BossbarManager.BossbarSprite[ColorfulAmalgam.Phase.values().length];
	static {
		// Sprites are indexed by Phase ordinal, so this order must match the declaration order of
		// the Phase constants.
		String[] names = {"colorful_amalgam", "colorful_amalgam_black", "colorful_amalgam_white"};
		for (int i = 0; i < SPRITES.length; i++) {
			SPRITES[i] = new BossbarManager.BossbarSprite(TorlaNia.id("boss_bars/" + names[i]), WIDTH, HEIGHT, BUFFER, LIFT);
		}
	}

	public static BossbarManager.BossbarSprite sprite(ColorfulAmalgam.Phase phase) {
		return SPRITES[phase.ordinal()];
	}

	/** Follow the boss bar, re-framing only when the phase actually changes. */
	private static final Map<UUID, ColorfulAmalgam.Phase> FRAMED = new HashMap<>();

	public static void track(ColorfulAmalgam amalgam) {
		ColorfulAmalgam.Phase phase = amalgam.phase();
		// put returns the previous phase, or null for an unseen UUID, so both the first call and
		// each phase change start tracking again.
		if (FRAMED.put(amalgam.getUUID(), phase) != phase) {
			BossbarManager.startTracking(amalgam.getUUID(), sprite(phase));
		}
	}

	public static void forget(ColorfulAmalgam amalgam) {
		// stopTracking is called only for UUIDs that track has registered.
		if (FRAMED.remove(amalgam.getUUID()) != null) {
			BossbarManager.stopTracking(amalgam.getUUID());
		}
	}

	private AmalgamBar() {
	}
}
