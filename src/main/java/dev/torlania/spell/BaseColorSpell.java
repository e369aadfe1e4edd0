package dev.torlania.spell;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.PaintBolt;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.DriedPaintBelt;
import dev.torlania.server.PaintRings;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Base class of the color magic spells: the base color spells and the masterworks. */
public abstract class BaseColorSpell extends AbstractSpell {
    /**
     * Null for a masterwork.
     */
    private final BaseColor color;
	private final ResourceLocation id;
	private final DefaultConfig defaults;
    private final boolean masterwork;

    protected BaseColorSpell(BaseColor color, String name) {
        // Defaults are a 1 second cooldown, 12 base mana and 1 more mana per level.
        this(color, name, 1, 12, 1);
    }

    protected BaseColorSpell(BaseColor color, String name, int cooldownSeconds, int baseMana, int manaPerLevel) {
		this(color, name, cooldownSeconds, baseMana, manaPerLevel, false);
    }

    /** A masterwork spell without a base color: legendary only, with a single level. */
    protected BaseColorSpell(String name, int cooldownSeconds, int mana) {
        // A masterwork has no color and no mana growth per level.
        this(null, name, cooldownSeconds, mana, 0, true);
    }

    private BaseColorSpell(BaseColor color, String name, int cooldownSeconds, int baseMana, int manaPerLevel, boolean masterwork) {
        this.color = color;
		this.id = TorlaNia.id(name);
        this.masterwork = masterwork;
		// Min rarity and max level here must agree with getMinRarity and getMaxLevel below.
		this.defaults = new DefaultConfig()
			.setMinRarity(masterwork ? SpellRarity.LEGENDARY : SpellRarity.COMMON)
			.setSchoolResource(TorlaNia.id("color_magic"))
            .setMaxLevel(masterwork ? 1 : 5)
			.setCooldownSeconds(cooldownSeconds)
			.build();
		// Spell power does not grow with level. Potency and damage scale with rarity through
		// ColorConfig.multiplier instead.
		this.baseSpellPower = 1;
		this.spellPowerPerLevel = 0;
		this.baseManaCost = baseMana;
        this.manaCostPerLevel = manaPerLevel;
		this.castTime = 0;
	}

	@Override public ResourceLocation getSpellResource() { return this.id; }
	@Override public DefaultConfig getDefaultConfig() { return this.defaults; }
    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override public int getMaxLevel() { return this.masterwork ? 1 : 5; }
    @Override public int getMinRarity() { return this.masterwork ? SpellRarity.LEGENDARY.getValue() : 0; }

    @Override
    public SpellRarity getRarity(int level) {
        if (this.masterwork) return SpellRarity.LEGENDARY;
        // Level 1 maps to the first rarity and 5 to the fifth. The clamp keeps any other level
        // inside the array.
        return SpellRarity.values()[Math.clamp(level, 1, 5) - 1];
    }

    @Override
    public int getMinLevelForRarity(SpellRarity rarity) {
        // The inverse of getRarity. A masterwork reports level 1 for legendary and 0 for every
        // other rarity.
        if (!this.masterwork) return rarity.ordinal() + 1;
        return rarity == SpellRarity.LEGENDARY ? 1 : 0;
    }

    /** Clamps the level into the spell's range before the base cost is read. */
    @Override
    public int getManaCost(int level) {
        // A level above the maximum is charged as the maximum: level 7 on a five level spell costs
        // as level 5.
        return super.getManaCost(Math.clamp(level, 1, getMaxLevel()));
    }

    /** Checks the mana against the cost after the dried paint belt; paint rings may cover
     *  a shortfall. */
    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        CastResult normal = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        // A failed base check, a source that uses no mana or a pending recast keeps the base
        // result unchanged.
        if (!normal.isSuccess() || !castSource.consumesMana()
            || playerMagicData.getPlayerRecasts().hasRecastForSpell(getSpellId())) return normal;

        // The cost after the belt decides the check. If mana falls short, the rings may still
        // cover it.
        int cost = DriedPaintBelt.cost(player, this.getManaCost(spellLevel));
        if (playerMagicData.getMana() >= cost || PaintRings.covers(player, cost)) return normal;
        return new CastResult(CastResult.Type.FAILURE,
            Component.translatable("ui.irons_spellbooks.cast_error_mana", getDisplayName(player)).withStyle(ChatFormatting.RED));
    }

    @Override public AnimationHolder getCastStartAnimation() { return SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION; }

    /** The spell's base color; null for a masterwork. */
    public BaseColor color() { return this.color; }

    /** Whether the spell counts as defensive. */
    public boolean defensive() { return false; }

    /** Whether mobs may cast this spell. */
    public boolean mobCastable() { return true; }

    /** The lang key of the spell's effect line. */
    public String effectKey() { return "ui.torlania.effect." + getSpellName(); }

    /** The effect shown for a rarity, cast in this spell's own color. */
    public double displayedEffect(SpellRarity rarity, LivingEntity caster) { return displayedEffect(this.color, rarity, caster); }

    /** The effect shown for a rarity in a given color: the damage per second for red,
     *  a percentage for the rest. */
    public double displayedEffect(BaseColor color, SpellRarity rarity, LivingEntity caster) {
        double p = potency(color, rarity, caster);
        // Red potency becomes damage per second at 20 ticks per second: potency 1, scale 2 and
        // interval 10 give 4. Other colors show as a percentage: 0.15 gives 15.
        return color == BaseColor.RED
            ? p * ColorConfig.DAMAGE_SCALE.get() * 20 / ColorConfig.DOT_INTERVAL.get()
            : p * 100;
    }

    /** A number trimmed of floating-point noise, for item descriptions. */
    protected static String amount(double value, int decimals) {
        // 2.500001 at two decimals gives "2.5". toPlainString stops 10 from being shown as "1E+1"
        // after the zeros are stripped.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The last color the caster cast, or null if none is stored. */
    public static BaseColor remembered(LivingEntity caster) {
        // A null caster or missing data reads as -1, which gives null, as does any index outside
        // the enum.
        int last = caster != null && caster.hasData(ColorRegistries.LAST_COLOR) ? caster.getData(ColorRegistries.LAST_COLOR) : -1;
        return last >= 0 && last < BaseColor.values().length ? BaseColor.values()[last] : null;
    }

    /** The color a cast would be: the remembered one, or a random pick for a fresh caster. */
    protected static BaseColor pick(LivingEntity caster) {
        BaseColor color = remembered(caster);
        // Unlike remembered, this needs a non-null caster.
        return color != null ? color : BaseColor.values()[caster.getRandom().nextInt(BaseColor.values().length)];
    }

    /** The splash radius of a stroke; zero unless the caster's area bonus exceeds 1. */
    public static float burstRadius(LivingEntity caster) {
        double area = ColorRegistries.area(caster);
        // The 1.0001 threshold ignores float noise around 1. An area bonus of 1.5 with a burst of
        // 2 gives radius 3.
        return area > 1.0001 ? (float) (ColorConfig.STROKE_BURST.get() * area) : 0;
    }

    /** Rolls the caster's mix chance for a second, different color. */
    protected static BaseColor second(LivingEntity caster, BaseColor first) {
        double chance = ColorRegistries.mixChance(caster);
        // A chance of zero or less never rolls the random.
        if (chance <= 0 || caster.getRandom().nextDouble() >= chance) return null;
        // Adding 1 or 2 modulo the three colors never returns the first color: red gives green or
        // blue.
        return BaseColor.values()[(first.ordinal() + 1 + caster.getRandom().nextInt(2)) % BaseColor.values().length];
    }

    /** Rolls the caster's white chance for white paint. */
    protected WhitePaint white(LivingEntity caster, SpellRarity rarity) {
        double chance = ColorRegistries.whiteChance(caster);
        if (chance <= 0 || caster.getRandom().nextDouble() >= chance) return null;
        return whitePaint(rarity, caster);
    }

    /** What this spell lands as white paint: all three colors at this rarity. */
    public WhitePaint whitePaint(SpellRarity rarity, LivingEntity caster) {
        return new WhitePaint(potency(BaseColor.RED, rarity, caster),
            potency(BaseColor.GREEN, rarity, caster), potency(BaseColor.BLUE, rarity, caster));
    }

    /** The effect potency this spell contributes. */
    public double potency(SpellRarity rarity, LivingEntity caster) { return potency(this.color, rarity, caster); }

    /** The potency of a given color cast by this spell. */
    public double potency(BaseColor color, SpellRarity rarity, LivingEntity caster) {
        // The switch has no default, so it must cover every BaseColor.
        double base = switch (color) {
            case RED -> ColorConfig.RED.get();
            case GREEN -> ColorConfig.GREEN.get();
            case BLUE -> ColorConfig.BLUE.get();
        };
        // Spell power is floored at 0.001, so potency stays positive. Damage floors at 0 and can
        // reach zero.
        return base * ColorConfig.multiplier(rarity)
            * Math.max(0.001, getSpellPower(1, caster));
    }

    /** The strike's damage, passed through the caster's black damage modifier. */
    public float damage(SpellRarity rarity, LivingEntity caster) {
        return ColorStateManager.blackDamage(caster,
            (float) (ColorConfig.DIRECT.get() * ColorConfig.DAMAGE_SCALE.get() * ColorConfig.multiplier(rarity)
            * Math.max(0, getSpellPower(1, caster))));
    }

    /** Casts on the server at the rarity resolved for this cast. */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        // The effect runs on the server only, while super.onCast runs on both sides.
        if (!level.isClientSide)
            cast(level, caster, castRarity(spellLevel, castSource, playerMagicData), playerMagicData);
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }

    /** The rarity a cast resolves at: a scroll of this spell casts at its own rarity. */
    protected final SpellRarity castRarity(int spellLevel, CastSource castSource, MagicData magicData) {
        if (castSource == CastSource.SCROLL && magicData != null) {
            ItemStack stack = magicData.getPlayerCastingItem();
            if (!stack.isEmpty()) {
                ISpellContainer container = ISpellContainer.getOrCreate(stack);
                SpellData slot = container.getSpellAtIndex(0);
                // A scroll casts at its own rarity only when its first slot holds this spell.
                // Otherwise the level decides.
                if (slot.getSpell().equals(this)) return slot.getRarity();
            }
        }
        return getRarity(spellLevel);
    }

    /** Performs the cast; by default it launches a paint bolt. */
    protected void cast(Level level, LivingEntity caster, SpellRarity rarity, MagicData magicData) {
        launch(level, caster, rarity);
    }

    /** Launches a paint bolt along the caster's look and remembers the color. */
    protected void launch(Level level, LivingEntity caster, SpellRarity rarity) {
        PaintBolt bolt = new PaintBolt(ColorRegistries.BOLT.get(), level);
        WhitePaint white = white(caster, rarity);
        // A bolt carries white paint or a mixed second color, never both.
        var second = white == null ? second(caster, this.color) : null;
        bolt.configure(caster, this.color, potency(rarity, caster), second,
            second == null ? 0 : potency(second, rarity, caster),
            damage(rarity, caster), burstRadius(caster));
        bolt.white(white);

        // Spawned 0.3 blocks ahead of the eyes.
        bolt.setPos(caster.getEyePosition().add(caster.getLookAngle().scale(0.3)));
        bolt.shoot(caster.getLookAngle());
        bolt.setNoGravity(true);
        level.addFreshEntity(bolt);
        // Stored after the bolt spawns; remembered, pick and the painter trinkets read it.
        caster.setData(ColorRegistries.LAST_COLOR, this.color.ordinal());
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        SpellRarity rarity = getRarity(spellLevel);
        float radius = burstRadius(caster);
        ArrayList<MutableComponent> info = new ArrayList<>();
        // The area damage label is used whenever the stroke has a splash radius.
        info.add(Component.translatable(radius > 0
            ? "ui.irons_spellbooks.aoe_damage" : "ui.irons_spellbooks.damage",
            amount(damage(rarity, caster), 2)));
        if (radius > 0)
            info.add(Component.translatable("ui.irons_spellbooks.radius", amount(radius, 1)));
        info.add(Component.translatable(effectKey(), amount(displayedEffect(rarity, caster), 1)));
        info.add(Component.translatable("ui.irons_spellbooks.effect_length",
            Utils.timeFromTicks(ColorConfig.DURATION.get(), 1)));
        return info;
    }
}
