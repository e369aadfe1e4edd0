package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.WhitePaint;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PaintDash;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.ImpulseCastData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Color Dash — a lunge along the look direction. Red adds impact damage, green extends the
 * distance, blue shortens the cooldown; black grants a timed immunity coat.
 */
public final class ColorDashSpell extends BaseColorSpell {

    /** {spell level, nanoTime} of the last tooltip built on this thread; {@link #getSpellCooldown()} reads it briefly after. */
    private static final ThreadLocal<long[]> SHOWN = ThreadLocal.withInitial(() -> new long[2]);
    /**
     * 20,000,000 ns is 20 ms, about half a game tick.
     */
    private static final long SHOWN_FOR_NANOS = 20_000_000L;

    public ColorDashSpell() {
        super(null, "color_dash", 16, 80, 0);
    }

    @Override
    public ICastDataSerializable getEmptyCastData() {
        // Carries the dash impulse to the client.
        return new ImpulseCastData();
    }

    /** Dash distance in blocks; green paint extends it. */
    public double distance(BaseColor paint, SpellRarity rarity, LivingEntity caster) {
        return distance(paint == BaseColor.GREEN ? 1.0 : 0.0, rarity, caster);
    }

    /** Dash distance for a given green share, capped at the configured maximum (at least one block). */
    public double distance(double green, SpellRarity rarity, LivingEntity caster) {
        // e.g. distance 10, green share 1, DASH_GREEN 0.5, multiplier 1, power 1: 10 * 1.5 = 15
        // blocks; negative spell power counts as 0.
        double d = ColorConfig.DASH_DISTANCE.get() * (1.0
                + green * ColorConfig.DASH_GREEN.get() * ColorConfig.multiplier(rarity)
                        * Math.max(0.0F, getSpellPower(1, caster)));
        // Only the cap is kept at one block or more; a smaller d is returned as it is.
        return Math.min(d, Math.max(1.0, ColorConfig.DASH_MAX.get()));
    }

    /** Ticks of black's immunity coat for this level, scaled by spell power and capped by the configured maximum. */
    public int immunity(int level, LivingEntity caster) {
        // Level clamped to 1..max level; e.g. 20 + 10 * 3 = 50 ticks, times power 1.2 gives 60,
        // then capped.
        double raw = ColorConfig.DASH_BLACK_IMMUNITY.get()
                + ColorConfig.DASH_BLACK_IMMUNITY_LEVEL.get() * Math.clamp(level, 1, getMaxLevel());
        return (int) Math.round(Math.min(raw * Math.max(0.0F, getSpellPower(1, caster)),
                ColorConfig.DASH_BLACK_IMMUNITY_MAX.get()));
    }

    @Override
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return (float) (super.damage(rarity, caster) * ColorConfig.DASH_DAMAGE.get());
    }

    /** Fraction of the cooldown blue paint removes, capped by the configured maximum. */
    public double cooldownCut(SpellRarity rarity, LivingEntity caster) {
        // Math.clamp throws if DASH_BLUE_MAX is below 0.
        return Math.clamp(ColorConfig.DASH_BLUE.get() * ColorConfig.multiplier(rarity)
                * Math.max(0.0F, getSpellPower(1, caster)), 0.0, ColorConfig.DASH_BLUE_MAX.get());
    }

    /** Cooldown ticks at this level: base minus a per-level step, never below one second. */
    public int cooldownTicks(int level) {
        // e.g. base 80, step 10, level 3: 80 - 20 = 60 ticks; never below 20 ticks.
        return Math.max(20, baseCooldown() - ColorConfig.DASH_COOLDOWN_STEP.get() * (Math.clamp(level, 1, getMaxLevel()) - 1));
    }

    /** The unmodified configured cooldown. */
    public int baseCooldown() {
        return super.getSpellCooldown();
    }

    @Override
    public int getSpellCooldown() {
        // Right after a tooltip was built, report the cooldown for the level it showed.
        long[] shown = SHOWN.get();
        // shown[0] stays 0 until a tooltip is built on this thread; outside the 20 ms window the
        // base cooldown is returned.
        return (shown[0] > 0L && System.nanoTime() - shown[1] < SHOWN_FOR_NANOS)
                ? cooldownTicks((int) shown[0]) : baseCooldown();
    }

    public int cooldown(int effective, int level, BaseColor paint, LivingEntity caster) {
        return cooldown(effective, level, paint == BaseColor.BLUE ? 1.0 : 0.0, caster);
    }

    /** Rescales an effective cooldown to this level's ticks and applies the blue cut. */
    public int cooldown(int effective, int level, double blue, LivingEntity caster) {
        // Scales by this level's ticks over the reported cooldown; max(1) avoids dividing by zero.
        // e.g. 80 * 60 / 80 = 60.
        double ticks = (double) effective * cooldownTicks(level) / Math.max(1, getSpellCooldown());
        // e.g. a blue share of 1 with a 0.25 cut turns 60 ticks into 45.
        ticks *= 1.0 - blue * cooldownCut(getRarity(level), caster);
        // Never below one tick.
        return Math.max(1, (int) Math.round(ticks));
    }

    /** The dash direction: the look vector with its horizontal part weighted up, or straight up if degenerate. */
    public static Vec3 direction(LivingEntity caster) {
        // Tripling the horizontal part flattens the dash: look (0, 0.6, 0.8) gives about (0, 0.24,
        // 0.97).
        Vec3 look = caster.getLookAngle().multiply(3.0, 1.0, 3.0);
        return look.lengthSqr() < 1.0e-8 ? new Vec3(0.0, 1.0, 0.0) : look.normalize();
    }

    @Override
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        BaseColor color = pick(caster);
        // Black takes no white paint and no color shares.
        boolean black = ColorStateManager.paintsBlack(caster);
        WhitePaint white = black ? null : white(caster, rarity);
        // White gives every color the same self share; otherwise only the picked color counts.
        double share = ColorConfig.WHITE_SELF.get();
        double red = black ? 0.0
                : white != null ? share : (color == BaseColor.RED ? 1.0 : 0.0);
        double green = black ? 0.0
                : white != null ? share : (color == BaseColor.GREEN ? 1.0 : 0.0);
        double blue = black ? 0.0
                : white != null ? share : (color == BaseColor.BLUE ? 1.0 : 0.0);

        // The impulse is also sent to the client as cast data.
        Vec3 impulse = direction(caster).scale(distance(green, rarity, caster) / PaintDash.TICKS);
        if (magicData != null) {
            magicData.setAdditionalCastData(new ImpulseCastData(
                    (float) impulse.x, (float) impulse.y, (float) impulse.z, true));
        }

        // Levels run from 1, one per rarity step.
        int spellLevel = rarity.ordinal() + 1;
        PaintDash.start(caster, this, color, spellLevel, potency(color, rarity, caster),
                (float) (damage(rarity, caster) * red), impulse, white, blue, black);

        if (black) {
            // Only black gets the immunity coat, lasting the given ticks.
            PaintDash.coat(caster, immunity(spellLevel, caster));
        }
    }

    /** Applies the dash impulse on the client. */
    @Override
    public void onClientCast(Level level, int spellLevel, LivingEntity entity, ICastData castData) {
        if (castData instanceof ImpulseCastData impulse && impulse.hasImpulse) {
            PaintDash.move(entity, new Vec3(impulse.x, impulse.y, impulse.z));
        }
        super.onClientCast(level, spellLevel, entity, castData);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        long[] shown = SHOWN.get();
        // Read by getSpellCooldown within the next 20 ms on this thread.
        shown[0] = spellLevel;
        shown[1] = System.nanoTime();
        SpellRarity rarity = getRarity(spellLevel);
        // Black shows the plain distance and the immunity duration.
        if (ColorStateManager.paintsBlack(caster)) {
            return List.of(
                    Component.translatable("ui.torlania.dash.distance",
                            amount(distance(0.0, rarity, caster), 1)),
                    Component.translatable("ui.torlania.dash.black",
                            amount(immunity(spellLevel, caster) / 20.0, 1)));
        }
        return List.of(
                Component.translatable("ui.torlania.dash.distance",
                        amount(distance(BaseColor.RED, rarity, caster), 1)),
                Component.translatable("ui.torlania.dash.red",
                        amount(damage(rarity, caster), 2)),
                Component.translatable("ui.torlania.dash.green",
                        amount(distance(BaseColor.GREEN, rarity, caster), 1)),
                Component.translatable("ui.torlania.dash.blue",
                        amount(cooldownCut(rarity, caster) * 100, 1)));
    }
}
