package dev.torlania.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.TorlaNia;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PortraitEntity;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Draws the figure captured in a portrait and the sagging rope that ties the portrait to its
 * sitter, tinted in the paint colour.
 */
public final class PortraitRenderer extends EntityRenderer<PortraitEntity> {
	private static final ResourceLocation ROPE = TorlaNia.id("textures/entity/paint_tether.png");
	/** Half the rope's width. */
	private static final float HALF_WIDTH = 0.1875F;
	/**
	 * Splits the rope into this many pieces, giving SEGMENTS + 1 points.
	 */
	static final int SEGMENTS = 24;
	/**
	 * An empty value means building or drawing failed, so that portrait is not tried again; weak
	 * keys let removed portraits drop out.
	 */
	private static final Map<PortraitEntity, Optional<Entity>> FIGURES = new WeakHashMap<>();

	public PortraitRenderer(EntityRendererProvider.Context context) {
		super(context);
		shadowRadius = 0.0F;
	}

	@Override
	public ResourceLocation getTextureLocation(PortraitEntity portrait) {
		return ROPE;
	}

	@Override
	public boolean shouldRender(PortraitEntity portrait, Frustum frustum, double x, double y, double z) {
		// The rope reaches the sitter, outside the portrait's own bounds.
		if (super.shouldRender(portrait, frustum, x, y, z)) return true;
		Entity sitter = portrait.sitterInView();
		return sitter != null && frustum.isVisible(sitter.getBoundingBoxForCulling());
	}

	@Override
	public void render(PortraitEntity portrait, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
		ClientPaintState.Visual visual = ClientPaintState.get(portrait);
		Optional<Entity> known = FIGURES.get(portrait);
		// The figure is built once per portrait and cached, failures included.
		if (known == null && !portrait.likeness().getString("id").isEmpty()) FIGURES.put(portrait, known = figure(portrait));
		// This is null both when nothing is cached, for example when the id is empty and is
		// checked again each frame, and when the cache holds a failure.
		Entity figure = known == null ? null : known.orElse(null);
		if (figure != null) {
			float facing = portrait.yBodyRot;
			// Pin the figure to the portrait with no movement to interpolate.
			figure.setPos(portrait.getX(), portrait.getY(), portrait.getZ());
			figure.xo = figure.xOld = figure.getX();
			figure.yo = figure.yOld = figure.getY();
			figure.zo = figure.zOld = figure.getZ();
			// Body, head and view all follow the portrait's body rotation, and pitch is held at 0.
			figure.setYRot(facing);
			figure.yRotO = facing;
			figure.setXRot(0.0F);
			figure.xRotO = 0.0F;
			if (figure instanceof LivingEntity living) {
				living.yHeadRotO = facing;
				living.yHeadRot = facing;
				living.yBodyRotO = facing;
				living.yBodyRot = facing;
				// Copies the hurt timer so the figure flashes when the portrait is hurt.
				living.hurtTime = portrait.hurtTime;
				living.hurtDuration = portrait.hurtDuration;
			}
			ClientPaintState.standIn(figure, visual == null ? null : visual.statue());
			try {
				// Drawn at offset zero because the pose stack is already placed at the portrait.
				entityRenderDispatcher.render(figure, 0.0, 0.0, 0.0, facing, 0.0F, pose, buffers, light);
			} catch (RuntimeException e) {
				// Stop trying to draw this figure after a failure.
				FIGURES.put(portrait, Optional.empty());
				LoggerFactory.getLogger("TorlaNia").warn("Cannot draw the portrait of {}",
						portrait.likeness().getString("id"), e);
			} finally {
				ClientPaintState.standIn(null, null);
			}
		}
		// The rope is drawn even when there is no figure; without paint data it gets
		// ColorState.NONE, which rope draws in white tones.
		rope(portrait, partial, pose, buffers, light, visual == null ? ColorState.NONE : visual.state());
	}

	/** Builds the figure from the likeness: a copy of the player, or an entity of the saved type. */
	private static Optional<Entity> figure(PortraitEntity portrait) {
		try {
			CompoundTag likeness = portrait.likeness();
			ClientLevel level = (ClientLevel) portrait.level();
			Entity made;
			// A player likeness becomes a RemotePlayer so it renders with the player model.
			if (likeness.hasUUID("player")) {
				UUID id = likeness.getUUID("player");
				ClientPacketListener connection = Minecraft.getInstance().getConnection();
				PlayerInfo info = connection == null ? null : connection.getPlayerInfo(id);
				// Uses the listed online profile when there is one, and otherwise a bare profile
				// built from the saved id and name.
				RemotePlayer replica = new RemotePlayer(level, info != null ? info.getProfile() : new GameProfile(id, likeness.getString("name")));
				Player real = level.getPlayerByUUID(id);
				// Only a player loaded in this level can lend its current data and gear; otherwise
				// the replica keeps its defaults.
				if (real != null) {
					// Copy the player's synced data and equipment.
					List<SynchedEntityData.DataValue<?>> shown = real.getEntityData().getNonDefaultValues();
					if (shown != null) replica.getEntityData().assignValues(shown);
					for (var slot : EquipmentSlot.values()) replica.setItemSlot(slot, real.getItemBySlot(slot).copy());
				}
				made = replica;
			} else {
				// Other likenesses are built from the saved type id, loading the saved NBT when it
				// is present; an unknown id gives no figure.
				EntityType<?> type = EntityType.byString(likeness.getString("id")).orElse(null);
				made = type == null ? null : type.create(level);
				if (made != null && likeness.contains("nbt")) made.load(likeness.getCompound("nbt"));
			}
			if (made == null) return Optional.empty();
			// A negative id derived from the portrait, kept in place with no AI.
			made.setId(-1 - portrait.getId());
			made.setNoGravity(true);
			made.setInvisible(false);
			made.setPose(Pose.STANDING);
			if (made instanceof Mob mob) mob.setNoAi(true);
			return Optional.of(made);
		} catch (RuntimeException e) {
			LoggerFactory.getLogger("TorlaNia").warn("Cannot make the figure for a portrait of {}",
					portrait.likeness().getString("id"), e);
			return Optional.empty();
		}
	}

	/** Rope points from the portrait to its sitter, relative to the portrait; null when there is nothing to draw. */
	static Vec3[] chain(PortraitEntity portrait, float partial) {
		Entity sitter = portrait.sitterInView();
		if (sitter == null || !sitter.isAlive()) return null;
		// Both ends sit at 60% of their entity's height.
		Vec3 from = new Vec3(0.0, portrait.getBbHeight() * 0.60, 0.0);
		// Interpolated with partial and made relative to the portrait, matching the pose stack's
		// origin.
		Vec3 to = sitter.getPosition(partial).subtract(portrait.getPosition(partial))
				.add(0.0, sitter.getBbHeight() * 0.60, 0.0);
		Vec3 span = to.subtract(from);
		double length = span.length();
		// Too short to draw.
		if (length < 0.05) return null;
		// Sag grows with slack: leash 8 at length 3 gives 0.12 + 5*0.25 = 1.37, a taut rope keeps
		// 0.12, and slack beyond 5.52 is capped at 1.5.
		double sag = Math.min(1.5, 0.12 + Math.max(0.0, portrait.leash() - length) * 0.25);
		Vec3[] points = new Vec3[SEGMENTS + 1];
		for (int i = 0; i <= SEGMENTS; i++) {
			double t = i / (double) SEGMENTS;
			// Drops along a half sine, which is zero at both ends and reaches the full sag at the
			// middle.
			points[i] = from.add(span.scale(t)).subtract(0.0, Math.sin(Math.PI * t) * sag, 0.0);
		}
		return points;
	}

	/** Two crossed strips along the rope, each banded in three tones of the paint colour. */
	private void rope(PortraitEntity portrait, float partial, PoseStack pose, MultiBufferSource buffers,
			int light, ColorState state) {
		Vec3[] points = chain(portrait, partial);
		if (points == null) return;
		Vec3 span = points[SEGMENTS].subtract(points[0]).normalize();
		// The side axis is perpendicular to the overall span and to world up, and uses X instead
		// of up when the span is nearly vertical.
		Vec3 side = span.cross(Math.abs(span.y) > 0.95 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).normalize();
		Vec3[][] across = new Vec3[2][SEGMENTS + 1];
		float[] along = new float[SEGMENTS + 1];
		for (int i = 0; i <= SEGMENTS; i++) {
			// Takes the tangent from the neighbouring points on both sides, and from one side only
			// at the two ends.
			Vec3 tangent = points[Math.min(SEGMENTS, i + 1)].subtract(points[Math.max(0, i - 1)]).normalize();
			across[0][i] = side.scale(HALF_WIDTH);
			// The second strip is perpendicular to both the tangent and the first strip's side, so
			// it crosses that strip along the rope.
			across[1][i] = tangent.cross(side).normalize().scale(HALF_WIDTH);
			// Distance along the rope, used for U.
			if (i > 0) along[i] = along[i - 1] + (float) points[i].distanceTo(points[i - 1]);
		}
		// With no paint, the rope falls back to white tones.
		PaintPalette.Tones tones = state == ColorState.NONE ? PaintPalette.of(ColorState.WHITE) : PaintPalette.of(state);
		// Light, base and dark bands across the rope.
		int[] rgb = {tones.light(), tones.base(), tones.dark()};
		VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(ROPE));
		PoseStack.Pose last = pose.last();
		for (int strip = 0; strip < 2; strip++)
			for (int tone = 0; tone < 3; tone++) {
				int r = (rgb[tone] >> 16) & 0xFF;
				int g = (rgb[tone] >> 8) & 0xFF;
				int b = rgb[tone] & 0xFF;
				// Every tone covers the full strip width; the three differ only in colour and in
				// which third of the texture height they sample.
				float v0 = tone / 3.0F;
				float v1 = (tone + 1) / 3.0F;
				// U runs along the whole rope, offset by half between the two strips.
				for (int i = 0; i < SEGMENTS; i++) {
					float u0 = along[i] + strip * 0.5F;
					float u1 = along[i + 1] + strip * 0.5F;
					vertex(out, last, points[i].subtract(across[strip][i]), u0, v0, r, g, b, light);
					vertex(out, last, points[i].add(across[strip][i]), u0, v1, r, g, b, light);
					vertex(out, last, points[i + 1].add(across[strip][i + 1]), u1, v1, r, g, b, light);
					vertex(out, last, points[i + 1].subtract(across[strip][i + 1]), u1, v0, r, g, b, light);
				}
			}
	}

	private static void vertex(VertexConsumer out, PoseStack.Pose pose, Vec3 p, float u, float v, int r, int g, int b, int light) {
		out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, 255).setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0.0F, 1.0F, 0.0F);
	}
}
