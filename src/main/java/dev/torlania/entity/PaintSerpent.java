package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.CastPaint;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A three-headed paint illusion. Its head positions follow the body's yaw, and the heads take turns
 * spitting paint bolts at the nearest visible hostile, preferring targets the other heads are not aiming at.
 */
public final class PaintSerpent extends PaintedFigure {
    /** Head local offsets: {sideways, height}. */
    public static final double[][] HEADS = {{-1.125, 2.375}, {0.0, 2.875}, {1.125, 2.375}};

    /** Each head's current target (entity id, -1 for none), synced to clients. */
    private static final List<EntityDataAccessor<Integer>> TARGET = List.of(
            SynchedEntityData.defineId(PaintSerpent.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(PaintSerpent.class, EntityDataSerializers.INT),
            SynchedEntityData.defineId(PaintSerpent.class, EntityDataSerializers.INT));
    /**
     * Synced so clients can read the black state. It is set once in summon and never updated.
     */
    private static final EntityDataAccessor<Boolean> BLACK =
            SynchedEntityData.defineId(PaintSerpent.class, EntityDataSerializers.BOOLEAN);

    private BaseColorSpell spell;
    private SpellRarity rarity;
    private float damage;

    public PaintSerpent(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 means no target.
        for (var key : TARGET) builder.define(key, -1);
        builder.define(BLACK, false);
    }

    public static PaintSerpent summon(ServerLevel level, LivingEntity caster, BaseColorSpell spell,
            SpellRarity rarity, Vec3 at) {
        var serpent = new PaintSerpent(ColorRegistries.SERPENT.get(), level);
        serpent.owner = caster;
        serpent.spell = spell;
        serpent.rarity = rarity;
        // Damage is fixed at summon, so later changes to the caster do not affect it.
        serpent.damage = (float) (spell.damage(rarity, caster) * ColorConfig.SERPENT_DAMAGE.get());
        // Lifetime grows with rarity ordinal: base ticks plus the per-level ticks times the
        // ordinal.
        serpent.lifetime(ColorConfig.SERPENT_TICKS.get() + ColorConfig.SERPENT_TICKS_LEVEL.get() * rarity.ordinal());
        serpent.entityData.set(BLACK, ColorStateManager.paintsBlack(caster));
        serpent.look(serpent.black() ? ColorState.BLACK : ColorState.WHITE);
        serpent.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        level.addFreshEntity(serpent);
        BlockPaint.splash(level, at.add(0, 0.1, 0), new Vec3(0, 1, 0), 1.5f, serpent.look());
        serpent.playSound(ColorRegistries.IMPACT_SOUND.get(), 1.8f, 0.5f);
        return serpent;
    }

    public boolean black() {
        return entityData.get(BLACK);
    }

    /** The target entity id of head {@code i} (synced). */
    public int target(int i) {
        return entityData.get(TARGET.get(i));
    }

    /** World position of head {@code i}, computed from the body's current yaw. */
    public Vec3 head(int i) {
        // A horizontal unit vector along the yaw. Side is that vector turned a quarter turn, so
        // HEADS[i][0] moves the head sideways.
        Vec3 facing = Vec3.directionFromRotation(0, getYRot());
        Vec3 side = new Vec3(-facing.z, 0, facing.x);
        return position().add(side.scale(HEADS[i][0])).add(0, HEADS[i][1], 0);
    }

    @Override
    protected void dissolve(ServerLevel level) {
        // Without black paint, heads 0, 1 and 2 use the ColorState constants at ordinals 1, 2 and
        // 4, so this depends on that enum's order.
        for (int i = 0; i < 3; i++)
            burst(level, black() ? ColorState.BLACK : ColorState.values()[1 << i], head(i), 1.2f);
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // Heads stay silent for the first 10 ticks and while ending.
        if (tickCount < 10 || ending()) return;
        // Math.max keeps the modulus non-zero for small intervals. Example: interval 30 gives
        // every = 10, so each head fires once per 30 ticks.
        int every = Math.max(1, ColorConfig.SERPENT_INTERVAL.get() / 3);
        if ((tickCount - 10) % every != 0) return;
        // Turn cycles 0, 1, 2, one step for each firing beat.
        int turn = ((tickCount - 10) / every) % 3; // each head spits in its own beat
        LivingEntity target = pick(level, turn);
        // Cleared to -1 when nothing is found, so other heads stop avoiding a stale target.
        entityData.set(TARGET.get(turn), target == null ? -1 : target.getId());
        if (target == null) return;
        spit(level, turn, target);
    }

    /** The nearest visible hostile for a head, steering it away from targets the others already aim at. */
    private LivingEntity pick(ServerLevel level, int turn) {
        double range = ColorConfig.SERPENT_RANGE.get();
        Vec3 head = head(turn);
        var candidates = new ArrayList<LivingEntity>();
        // The box is a cube. The distance check trims it to a sphere, and line of sight runs from
        // the head to the target's centre.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(head, head).inflate(range), this::hostile))
            if (e.distanceToSqr(head) <= range * range
                    && Utils.hasLineOfSight(level, head, e.getBoundingBox().getCenter(), true))
                candidates.add(e);
        if (candidates.isEmpty()) return null;
        candidates.sort(Comparator.comparingDouble(e -> e.distanceToSqr(head)));
        // Candidates are sorted nearest first. If every candidate is taken, the nearest is used
        // anyway.
        for (LivingEntity e : candidates) { // prefer a target no other head picked
            boolean taken = false;
            for (int j = 0; j < 3; j++) if (j != turn && target(j) == e.getId()) taken = true;
            if (!taken) return e;
        }
        return candidates.getFirst();
    }

    /** Fires a paint bolt from head {@code turn}; each head paints with its own base color. */
    private void spit(ServerLevel level, int turn, Entity target) {
        // The head index picks the BaseColor constant, so that enum needs at least three
        // constants.
        var paint = CastPaint.plain(spell, owner, rarity, BaseColor.values()[turn]);
        Vec3 from = head(turn);
        Vec3 to = target.getBoundingBox().getCenter();
        var bolt = new PaintBolt(ColorRegistries.BOLT.get(), level);
        bolt.configure(owner, paint.color(), paint.potency(), null, 0.0, damage, 0.0f);
        bolt.setPos(from);
        bolt.shoot(to.subtract(from).normalize());
        bolt.setNoGravity(true);
        level.addFreshEntity(bolt);
        // Pitch rises per head: 1.3, 1.45 and 1.6.
        playSound(ColorRegistries.IMPACT_SOUND.get(), 0.7f, 1.3f + turn * 0.15f);
    }
}
