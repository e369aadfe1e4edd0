/*
 * Declares the mod's tunable settings as one NeoForge ModConfigSpec built from a single shared
 * builder, B. Each static field is a handle returned by a define call, and SPEC is built from
 * everything defined before it. Java runs static initializers top to bottom, so B must exist
 * before the first define. The rarity subsection is pushed and popped before any other key, so
 * every other key sits at the top level. A setting is read by calling get() on its handle;
 * multiplier does this for the rarity entries and forces them into a strictly rising factor.
 */
package dev.torlania;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ColorConfig {
    /**
     * Every define call below appends to this builder in declaration order. It must be declared
     * above RARITY because rarity() runs during static initialization and uses it. A comment()
     * call on it labels only the next definition or push, so the many bare keys below get no text
     * of their own.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    /**
     * Defined first, so the rarity subsection comes before every other key in the file. The array
     * is indexed by SpellRarity ordinal, and its raw entries may not rise with rarity, so
     * multiplier is the way to turn them into a factor.
     */
    public static final ModConfigSpec.DoubleValue[] RARITY = rarity();
    /**
     * Goes through the number helper: a double with default 4.0, accepted from 0 to 1000.
     */
    public static final ModConfigSpec.DoubleValue DIRECT = number("directDamage", 4, 0, 1000);
    /**
     * The three potencies have different ceilings: red up to 100, green up to 1, blue up to 10.
     * All three have a floor of .001, so none can be set to zero.
     */
    public static final ModConfigSpec.DoubleValue RED = number("redPotency", 1, .001, 100);
    public static final ModConfigSpec.DoubleValue GREEN = number("greenPotency", .07, .001, 1);
    public static final ModConfigSpec.DoubleValue BLUE = number("bluePotency", .08, .001, 10);
    /**
     * The ceiling of .95 means this cap can never be configured as 1.
     */
    public static final ModConfigSpec.DoubleValue SLOW_CAP = number("slowCap", .8, 0, .95);
    public static final ModConfigSpec.DoubleValue BLUE_CAP = number("vulnerabilityCap", 2, 0, 20);
    /**
     * Tick settings run at 20 ticks per second, so the default of 200 is 10 s. The ceiling of
     * 72000, used by many keys here, is one hour.
     */
    public static final ModConfigSpec.IntValue DURATION = B.defineInRange("durationTicks", 200, 1, 72000);
    /**
     * Default 60 ticks is 3 s. The text on whiteStage below gives this window its use.
     */
    public static final ModConfigSpec.IntValue WHITE_DURATION = B.defineInRange("whiteWindowTicks", 60, 1, 72000);
    public static final ModConfigSpec.BooleanValue WHITE_STAGE = B.comment(
            "Oil paints mixed give black: the three colours on one creature go Black at once.",
            "True brings back the old White stage (the three colours stay as White for whiteWindowTicks and go Black on the next hit).")
            .define("whiteStage", false);
    /**
     * The floor of 1 keeps the interval positive. The ceiling of 1200 ticks is one minute.
     */
    public static final ModConfigSpec.IntValue DOT_INTERVAL = B.defineInRange("dotIntervalTicks", 20, 1, 1200);
    /**
     * Narrower than the other tick ranges: at least 20 ticks (1 s) and at most 200 (10 s).
     */
    public static final ModConfigSpec.IntValue BLACK_DELAY = B.defineInRange("blackDetonationDelayTicks", 40, 20, 200);
    public static final ModConfigSpec.DoubleValue ENERGY_SCALE = number("controlEnergyScale", 12, 0, 1000);
    /**
     * The share may go up to 10, that is ten times the damage dealt. At .2, a painter dealing 10
     * damage to a Yellow creature heals 2 by the text.
     */
    public static final ModConfigSpec.DoubleValue YELLOW_LIFESTEAL = B.comment("Yellow (red and green together): whoever painted the creature is healed by this share of any damage they deal to it while it is Yellow.")
            .defineInRange("yellowLifesteal", .2, 0, 10);
    /**
     * A worked reading of the text: if blue raises the Color Magic damage taken by 50% and this is
     * 1.0, armour falls by 50%; at 0.5 it falls by 25%.
     */
    public static final ModConfigSpec.DoubleValue MAGENTA_ARMOR = B.comment("Magenta (red and blue together): the creature's armour is lowered by the share blue raises the Color Magic damage it takes, times this.")
            .defineInRange("magentaArmorShare", 1.0, 0, 10);
    /**
     * 0 is inside the range and, by its text, switches rooting off. The ceiling of 1200 ticks is
     * 60 s.
     */
    public static final ModConfigSpec.IntValue CYAN_ROOT = B.comment("Cyan (green and blue together): paint that lands on a Cyan creature sticks it to the ground for this many ticks. 0 turns it off.")
            .defineInRange("cyanRootTicks", 30, 0, 1200);
    /**
     * A worked case by the text, with the defaults at 250% spell power: 200 − 1.5 × 40 = 140
     * ticks. At 500% it gives 200 − 4 × 40 = 40, which is already the minimum, so any higher power
     * stays at 40.
     */
    public static final ModConfigSpec.IntValue CYAN_ROOT_COOLDOWN = B.comment(
            "The same creature is not stuck again sooner than this many ticks after it was stuck, at 100% spell power of whoever does it;",
            "every 100% of spell power above that takes cyanRootCooldownCutTicks off (40 ticks: 0.2 s for every 10%), down to cyanRootCooldownMinimumTicks.")
            .defineInRange("cyanRootCooldownTicks", 200, 0, 72000);
    /**
     * This key has no comment of its own; its meaning is given in the text on
     * cyanRootCooldownTicks. At 0, spell power would not shorten the cooldown.
     */
    public static final ModConfigSpec.IntValue CYAN_ROOT_CUT = B.defineInRange("cyanRootCooldownCutTicks", 40, 0, 72000);
    /**
     * The floor the shortened cooldown stops at, by the text above. The default of 40 ticks is 2
     * s.
     */
    public static final ModConfigSpec.IntValue CYAN_ROOT_MIN = B.defineInRange("cyanRootCooldownMinimumTicks", 40, 0, 72000);
    /**
     * At .5, a 30-tick root lasts 15 ticks on a creature in the #c:bosses tag.
     */
    public static final ModConfigSpec.DoubleValue CYAN_ROOT_BOSS = B.comment("Bosses (#c:bosses) are stuck for this share of the time.")
            .defineInRange("cyanRootBossShare", .5, 0, 1);
    public static final ModConfigSpec.BooleanValue WHITE_NO_HEAL = B.comment("A creature that others painted White regains no health by any means while it is White.")
            .define("whiteStopsHealing", true);
    /**
     * The floor of .01 lets self-turned white be weakened but never cut to nothing. At .8, a
     * potency of 1.0 acts as 0.8.
     */
    public static final ModConfigSpec.DoubleValue WHITE_SELF = B.comment("White paint a caster turns on itself or dashes with (Amalgam's Palette: a white Color Carapace, a white Flourish) is this share as strong.")
            .defineInRange("whiteSelfShare", .8, .01, 1);
    /**
     * A 10-point hit becomes 13 at 1.3. The range starts at 0, so values below 1 are accepted too.
     */
    public static final ModConfigSpec.DoubleValue BLACK_DAMAGE = B.comment(
            "Black paint strikes harder: the direct damage of every spell of a painter whose paint is black is multiplied by this.",
            "So are the Colorful Amalgam's ball and slam while it is black.")
            .defineInRange("blackDamageMultiplier", 1.3, 0, 100);
    /**
     * Its floor sits above zero, unlike collapseCoefficient below, which may be set to 0.
     */
    public static final ModConfigSpec.DoubleValue CYAN = number("cyanSlowCoefficient", 2.5, .01, 100);
    public static final ModConfigSpec.DoubleValue COLLAPSE = number("collapseCoefficient", 3, 0, 100);
    /**
     * At .1, a hit that would deal 10 deals 1 to a sheep.
     */
    public static final ModConfigSpec.DoubleValue SHEEP_DAMAGE = B.comment("Share of Color Magic damage a sheep takes. Paint dyes its wool instead.")
            .defineInRange("sheepDamageMultiplier", .1, 0, 1);
    /**
     * 600 ticks is 30 s; the floor is 1 s.
     */
    public static final ModConfigSpec.IntValue BLOCK_PAINT_TICKS = B.comment("How long paint stays on blocks. Visual only.")
            .defineInRange("blockPaintTicks", 600, 20, 72000);
    /**
     * A radius in blocks, from .5 to 16, with no text of its own.
     */
    public static final ModConfigSpec.DoubleValue BROAD_RADIUS = number("broadStrokeRadius", 2.5, .5, 16);
    public static final ModConfigSpec.DoubleValue BROAD_DAMAGE = number("broadStrokeDamageMultiplier", 1, 0, 100);
    /**
     * By the text, with no other factor applied, a directDamage of 4 comes out as 4 × .7 = 2.8.
     */
    public static final ModConfigSpec.DoubleValue DAMAGE_SCALE = B.comment("Applied to every point of Color Magic damage: direct hits, damage over time and detonations.")
            .defineInRange("damageMultiplier", .7, 0, 100);
    /**
     * 600 ticks is 30 s. The caps named in this text are not config keys; only the per-potency
     * rates below are.
     */
    public static final ModConfigSpec.IntValue CARAPACE_DURATION = B.comment(
            "Color Carapace. Buffs grow with the summed potency of each colour on the bearer, up to fixed caps:",
            "thorns 100%, damage reduction 60%, regeneration 2 HP/s, magic resistance 60%, projectile deflection 75%.")
            .defineInRange("carapaceDurationTicks", 600, 20, 72000);
    /**
     * Five per-potency rates for the Carapace buffs listed in the text above, each from 0 to 100.
     * None of them carries a comment of its own.
     */
    public static final ModConfigSpec.DoubleValue CARAPACE_THORNS = number("carapaceThornsPerPotency", .25, 0, 100);
    public static final ModConfigSpec.DoubleValue CARAPACE_RESIST = number("carapaceResistPerPotency", 3, 0, 100);
    public static final ModConfigSpec.DoubleValue CARAPACE_REGEN = number("carapaceRegenPerPotency", 6, 0, 100);
    public static final ModConfigSpec.DoubleValue CARAPACE_MAGIC_RESIST = number("carapaceMagicResistPerPotency", 2.5, 0, 100);
    public static final ModConfigSpec.DoubleValue CARAPACE_DEFLECT = number("carapaceDeflectPerPotency", 3, 0, 100);
    /**
     * At .1, about one melee hit in ten smears the attacker.
     */
    public static final ModConfigSpec.DoubleValue CARAPACE_SMEAR = B.comment("Chance that a melee attacker of a Carapace bearer gets painted in the bearer's colours.")
            .defineInRange("carapaceSmearChance", .1, 0, 1);
    /**
     * A radius in blocks, from 0 to 32.
     */
    public static final ModConfigSpec.DoubleValue BLACK_BLAST_RADIUS = B.comment("Black detonating on a player or a Carapace bearer also hits everything this close.")
            .defineInRange("blackBlastRadius", 4.0, 0, 32);
    /**
     * The text gives two hits a second, so at .25 a second of spraying deals half a stroke's
     * direct damage.
     */
    public static final ModConfigSpec.DoubleValue SPRAY_DAMAGE = B.comment("Paint Spray: share of a stroke's direct damage dealt by each half-second hit of the spray.")
            .defineInRange("paintSprayDamageMultiplier", .25, 0, 100);
    /**
     * At 20 ticks, a target gains at most one stack a second, while the text gives it two hits in
     * that second.
     */
    public static final ModConfigSpec.IntValue SPRAY_STACK_INTERVAL = B.comment("Paint Spray: ticks between stacks laid on the same target.")
            .defineInRange("paintSprayStackIntervalTicks", 20, 1, 1200);
    public static final ModConfigSpec.DoubleValue SPRAY_BLOCK_RADIUS = number("paintSprayBlockRadius", .8, .1, 8);
    /**
     * With the Great Brush's +30%, Paint Area is 1.3, so the burst is 1.5 × 1.3 = 1.95 blocks.
     */
    public static final ModConfigSpec.DoubleValue STROKE_BURST = B.comment(
            "Paint Area (Great Brush: +30%) scales every radius of Color Magic.",
            "With any Paint Area bonus the single-colour strokes burst as well: this radius times the caster's Paint Area.")
            .defineInRange("strokeBurstRadius", 1.5, .1, 16);
    /**
     * 100 ticks is 5 s; 0 switches it off, by the text.
     */
    public static final ModConfigSpec.IntValue BLACK_DAZE = B.comment("Blindness and nausea for whoever a Black detonation hurts, in ticks. 0 turns it off.")
            .defineInRange("blackDazeTicks", 100, 0, 1200);
    public static final ModConfigSpec.DoubleValue RAIN_RADIUS = B.comment("Black Droplets. Radius of the rain at 100% spell power; grows with spell power and Paint Area, up to 32.")
            .defineInRange("blackDropletsRadius", 9.0, 1.0, 32.0);
    /**
     * From 1 s to 60 s; the default of 200 ticks is 10 s. It has no text of its own.
     */
    public static final ModConfigSpec.IntValue RAIN_DURATION = B.defineInRange("blackDropletsDurationTicks", 200, 20, 1200);
    /**
     * At 20 ticks, the third stack, and with it the fuse, comes no sooner than 40 ticks (2 s)
     * after the first, by the text.
     */
    public static final ModConfigSpec.IntValue RAIN_STACK_INTERVAL = B.comment("Ticks between stacks of black the rain lays on the same creature; the third stack starts the fuse.")
            .defineInRange("blackDropletsStackIntervalTicks", 20, 1, 200);
    public static final ModConfigSpec.DoubleValue RAIN_POWER = B.comment(
            "What the black of the rain adds to a detonation at 100% spell power (before damageMultiplier),",
            "on top of what the colours already on the creature are worth.")
            .defineInRange("blackDropletsPower", 30.0, 0.0, 1000.0);
    /**
     * At .7, about seven blocks in ten under the rain end up fully black.
     */
    public static final ModConfigSpec.DoubleValue RAIN_BLOCKS = B.comment("Share of the blocks under the rain that end up painted black all over. Such a block sets off whoever steps on it.")
            .defineInRange("blackDropletsBlockShare", .7, 0, 1);
    /**
     * 600 ticks is 30 s.
     */
    public static final ModConfigSpec.IntValue GRAY_TICKS = B.comment("Desaturation. How long a drained creature stays grey unless paint lands on it sooner.")
            .defineInRange("desaturationGrayTicks", 600, 20, 72000);
    /**
     * A worked case by the text: a level-3 cast on an unpainted creature drains 180 + 3 × 45 = 315
     * mana.
     */
    public static final ModConfigSpec.IntValue DRAIN_MANA = B.comment("Mana drained from a creature with no paint on it: this much plus the per-level amount for every level of the spell.")
            .defineInRange("desaturationMana", 180, 0, 10000);
    /**
     * The per-level step used by the text on desaturationMana above.
     */
    public static final ModConfigSpec.IntValue DRAIN_MANA_LEVEL = B.defineInRange("desaturationManaPerLevel", 45, 0, 10000);
    /**
     * At .75, the level-3 figure of 315 becomes 236.25 on a painted creature; no rounding is set
     * here.
     */
    public static final ModConfigSpec.DoubleValue DRAIN_PAINTED = B.comment("Share of that mana when the creature had paint on it (the paint is turned into buffs instead).")
            .defineInRange("desaturationPaintedManaShare", .75, 0, 1);
    /**
     * 300 ticks is 15 s.
     */
    public static final ModConfigSpec.IntValue DRAIN_BUFF_TICKS = B.defineInRange("desaturationBuffTicks", 300, 20, 72000);
    public static final ModConfigSpec.IntValue PORTRAIT_TICKS = B.comment("Masterpiece Portrait. How long the portrait stands.")
            .defineInRange("portraitDurationTicks", 600, 20, 72000);
    public static final ModConfigSpec.DoubleValue PORTRAIT_HEALTH = B.comment("Health of the portrait at 100% spell power.")
            .defineInRange("portraitHealth", 40.0, 1.0, 10000.0);
    /**
     * The leash and its minimum share the 1 to 64 range. By the text, more spell power shortens
     * the leash until it reaches portraitLeashMinimum.
     */
    public static final ModConfigSpec.DoubleValue PORTRAIT_LEASH = B.comment(
            "How far the sitter can get from its portrait at 100% spell power. More spell power makes the leash shorter,",
            "down to the minimum.")
            .defineInRange("portraitLeash", 8.0, 1.0, 64.0);
    public static final ModConfigSpec.DoubleValue PORTRAIT_LEASH_MIN = B.defineInRange("portraitLeashMinimum", 3.0, 1.0, 64.0);
    /**
     * The floor of 5 ticks keeps the pulses at least a quarter second apart; the default of 60 is
     * 3 s.
     */
    public static final ModConfigSpec.IntValue PORTRAIT_PULSE = B.comment("A portrait with blue on it throws everyone near it back this often, in ticks.")
            .defineInRange("portraitPulseTicks", 60, 5, 1200);
    public static final ModConfigSpec.DoubleValue PORTRAIT_PULSE_RADIUS = B.defineInRange("portraitPulseRadius", 3.0, .5, 16.0);
    /**
     * A worked case by the text, with the defaults: with the easel, a 600-tick portrait stands
     * 1200 ticks, its cooldown is halved, and two portraits may stand at once.
     */
    public static final ModConfigSpec.DoubleValue EASEL_DURATION = B.comment(
            "Travelling Easel (Curios back slot): Masterpiece Portrait stands this many times as long, its cooldown is",
            "this share of what it would be, and this many portraits of different creatures may stand at once (one without the easel).")
            .defineInRange("easelPortraitDurationMultiplier", 2.0, 1.0, 20.0);
    /**
     * The floor of .05 means the easel never takes the cooldown below a twentieth of its full
     * length.
     */
    public static final ModConfigSpec.DoubleValue EASEL_COOLDOWN = B.defineInRange("easelPortraitCooldownMultiplier", .5, .05, 1.0);
    public static final ModConfigSpec.IntValue EASEL_PORTRAITS = B.defineInRange("easelPortraits", 2, 1, 16);
    public static final ModConfigSpec.DoubleValue ABYSS_RADIUS = B.comment(
            "Eye of the Abyss (Curios charm slot): painted creatures this close to the wearer glow for the wearer alone,",
            "seen through walls, and the wearer's spells of any school deal this much more damage to a painted creature.")
            .defineInRange("abyssalEyeRadius", 24.0, 1.0, 64.0);
    /**
     * .1 is 10% more damage; the ceiling of 10 is 1000%.
     */
    public static final ModConfigSpec.DoubleValue ABYSS_DAMAGE = B.defineInRange("abyssalEyeSpellDamageBonus", .1, 0, 10.0);
    /**
     * 160 ticks is 8 s.
     */
    public static final ModConfigSpec.IntValue CURRENT_TICKS = B.comment(
            "Bracelet of the Current (Curios bracelet slot): a wearer who sprints leaves a trail of paint in the colour of the last",
            "stroke. It lasts this long; allies on it run faster (Speed of this amplifier, 0 for Speed I), enemies on it take a stack of its colour this often.")
            .defineInRange("currentTrailTicks", 160, 20, 1200);
    public static final ModConfigSpec.IntValue CURRENT_STACK_TICKS = B.defineInRange("currentTrailStackIntervalTicks", 40, 1, 1200);
    public static final ModConfigSpec.IntValue CURRENT_SPEED = B.defineInRange("currentTrailSpeedAmplifier", 0, 0, 9);
    /**
     * At .3, a wearer with 20 maximum health triggers it when a hit leaves them below 6.
     */
    public static final ModConfigSpec.DoubleValue CANVAS_THRESHOLD = B.comment(
            "Tormented Canvas (Curios necklace slot): when a hit leaves the wearer below this share of health, a copy of the",
            "wearer in paint stands up beside them for this many ticks and draws the mobs nearby on itself. Its health is a portrait's. Not again until the cooldown is over.")
            .defineInRange("tormentedCanvasHealthShare", .3, .01, 1.0);
    public static final ModConfigSpec.IntValue CANVAS_TICKS = B.defineInRange("tormentedCanvasDurationTicks", 200, 20, 6000);
    /**
     * The cooldown default of 1800 ticks is 90 s; the duration above defaults to 10 s.
     */
    public static final ModConfigSpec.IntValue CANVAS_COOLDOWN = B.defineInRange("tormentedCanvasCooldownTicks", 1800, 0, 72000);
    public static final ModConfigSpec.DoubleValue CANVAS_LURE = B.defineInRange("tormentedCanvasLureRadius", 16.0, 1.0, 64.0);
    /**
     * At .15, about three blows in twenty lay a stack.
     */
    public static final ModConfigSpec.DoubleValue BRUSHES_CHANCE = B.comment(
            "Battle Brushes (Curios charm slot): the chance that a blow of the wearer's lays a stack of their last colour",
            "(a random one with none), as strong as a first-level stroke's; black for a black painter, white with the white paint chance.")
            .defineInRange("battleBrushesChance", .15, 0, 1.0);
    /**
     * At 20 damage per stack, a 40-damage fire spell is worth two stacks by the text.
     */
    public static final ModConfigSpec.DoubleValue RAINBOW_RING_DAMAGE = B.comment(
            "Rainbow Ring (Curios ring slot): the wearer's fire, lightning and nature spells lay a stack of",
            "crimson, azure and verdant paint, as strong as a Legendary stroke's, for every this much damage of that school.")
            .defineInRange("rainbowRingDamagePerStack", 20.0, 1.0, 1000.0);
    /**
     * Rounded up by the text: a 120-mana spell costs ceil(120 / 50) = 3 dyes, and a 50-mana spell
     * costs 1.
     */
    public static final ModConfigSpec.DoubleValue FLOWER_RING_MANA = B.comment("Flower Ring (Curios ring slot): its wearer pays for spells in dyes, one for every this much mana (rounded up).")
            .defineInRange("flowerRingManaPerDye", 50.0, 1.0, 10000.0);
    /**
     * If a stroke of that level deals 10, the sweep deals 15 plus the weapon's damage.
     */
    public static final ModConfigSpec.DoubleValue STRIKE_DAMAGE = B.comment(
            "True Color Strike (the Blade of True Color's spell): a sweep in front of the caster that deals this many times",
            "a single stroke's damage of the same level, plus the weapon's damage, and lays the caster's last colour.")
            .defineInRange("trueColorStrikeDamageMultiplier", 1.5, 0.0, 100.0);
    /**
     * At 2.0, the same 10-damage stroke becomes 20.
     */
    public static final ModConfigSpec.DoubleValue INK_STRIKE_DAMAGE = B.comment(
            "White Ink Strike (White Ink's spell): as True Color Strike, this many times a stroke's damage; lays white and black in turn.")
            .defineInRange("whiteInkStrikeDamageMultiplier", 2.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue BLADE_BONUS = B.comment(
            "Blade of True Color: a blow on a creature in crimson, verdant or azure paint also deals this much fire, nature",
            "or ice damage (times the wielder's spell power and power of that school) and burns, poisons or chills it.")
            .defineInRange("bladeOfTrueColorBonusDamage", 4.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue INK_BONUS = B.comment(
            "White Ink: a blow on a creature in black paint also deals this much holy damage and makes it glow; in white paint,",
            "this much eldritch damage, with wither and darkness (times the wielder's spell power and power of that school).")
            .defineInRange("whiteInkBonusDamage", 6.0, 0.0, 1000.0);
    /**
     * 100 ticks is 5 s. 0 is accepted.
     */
    public static final ModConfigSpec.IntValue BLADE_EFFECT_TICKS = B.comment("Ticks the effects of the two blades' blows last (burning, poison II, chill, glowing, wither, darkness).")
            .defineInRange("bladeEffectTicks", 100, 0, 12000);
    /**
     * With damageMultiplier at .7, a strike at 100% spell power deals 16 × .7 = 11.2.
     */
    public static final ModConfigSpec.DoubleValue SPIRAL_DAMAGE = B.comment(
            "Spiraling Despair: the spiral strikes a creature for this much at 100% spell power (before damageMultiplier),",
            "lays a stack of its paint on it and leaps on to the nearest unpainted creature, including peaceful mobs and allies.")
            .defineInRange("spiralingDespairDamage", 16.0, 0.0, 1000.0);
    /**
     * A worked case by the text: at 200% power a leap reaches 3 + 1 × 3.3 = 6.3 blocks; at 130%, 3
     * + 0.3 × 3.3 ≈ 4 blocks.
     */
    public static final ModConfigSpec.DoubleValue SPIRAL_BOUNCE = B.comment(
            "How far it leaps at 100% spell power, and how much farther for every 100% of spell power above that",
            "(3.3: a third of a block for every 10%).")
            .defineInRange("spiralingDespairBounceRadius", 3.0, .5, 32.0);
    public static final ModConfigSpec.DoubleValue SPIRAL_BOUNCE_POWER = B.defineInRange("spiralingDespairBounceRadiusPerPower", 3.3, 0.0, 32.0);
    public static final ModConfigSpec.IntValue SPIRAL_HOPS = B.comment("The most creatures one spiral strikes.")
            .defineInRange("spiralingDespairMaxTargets", 20, 1, 200);
    /**
     * This text documents the whole colour group, but only the red key carries it; the blue,
     * green, black and white keys below are bare.
     */
    public static final ModConfigSpec.DoubleValue SPIRAL_RED = B.comment(
            "What its colour adds: red, this much more damage; blue, this much farther leaps; green, a push of this strength",
            "on every creature it strikes; black, every creature it strikes explodes for this share of the direct damage within the",
            "same radius as its rebounds, and is flung up; white, all three colours' at this share of their strength.")
            .defineInRange("spiralingDespairRedDamage", 0.3, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue SPIRAL_BLUE = B.defineInRange("spiralingDespairBlueRadius", 0.3, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue SPIRAL_GREEN = B.defineInRange("spiralingDespairGreenPush", 1.0, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue SPIRAL_BLACK_SHARE = B.comment("Black blast damage as a share of the direct hit; its radius always equals the current rebound radius.")
            .defineInRange("spiralingDespairBlackBlastShare", 0.5, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue SPIRAL_BLACK_LIFT = B.defineInRange("spiralingDespairBlackLift", 0.5, 0.0, 4.0);
    /**
     * By the text, at .9 white gives red 0.27 extra damage, blue 0.27 extra reach and green a push
     * of 0.9.
     */
    public static final ModConfigSpec.DoubleValue SPIRAL_WHITE = B.defineInRange("spiralingDespairWhiteShare", 0.9, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue MAW_DAMAGE = B.comment("Crushing Maw: the bite deals this many times a single stroke's damage of the same level.")
            .defineInRange("crushingMawDamageMultiplier", 2.0, 0.0, 100.0);
    /**
     * Level 3 reaches 3.5 + 2 × 0.5 = 4.5 blocks before Color Spell Area is applied.
     */
    public static final ModConfigSpec.DoubleValue MAW_RADIUS = B.comment("How far round its point it catches at level 1, and how much farther with every level after (times Color Spell Area).")
            .defineInRange("crushingMawRadius", 3.5, .5, 32.0);
    public static final ModConfigSpec.DoubleValue MAW_RADIUS_LEVEL = B.defineInRange("crushingMawRadiusPerLevel", 0.5, 0.0, 8.0);
    /**
     * At .5, a 20-damage bite is followed a second later by a 10-damage one. This text also covers
     * the green, blue, black, white and cyan keys that follow.
     */
    public static final ModConfigSpec.DoubleValue MAW_RED = B.comment(
            "Red: a second bite a second later for this share of the first. Green: its catch cannot move or strike for this long.",
            "Blue: it catches this much farther and pulls this much harder, and swallows the projectiles in it. Black: what it bit with less than this",
            "share of its health left dies there and then. White: red's, green's and blue's at this share of their strength. Cyan (a mix): the catch",
            "sticks together for this long.")
            .defineInRange("crushingMawRedSecondBite", 0.5, 0.0, 10.0);
    /**
     * 30 ticks is 1.5 s.
     */
    public static final ModConfigSpec.IntValue MAW_GREEN_TICKS = B.defineInRange("crushingMawGreenHoldTicks", 30, 0, 1200);
    public static final ModConfigSpec.DoubleValue MAW_BLUE = B.defineInRange("crushingMawBlueReach", 0.4, 0.0, 10.0);
    /**
     * At .1, a creature with 40 maximum health dies if the bite leaves it below 4.
     */
    public static final ModConfigSpec.DoubleValue MAW_BLACK = B.defineInRange("crushingMawBlackExecuteShare", 0.1, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue MAW_WHITE = B.defineInRange("crushingMawWhiteShare", 0.9, 0.0, 1.0);
    /**
     * 100 ticks is 5 s.
     */
    public static final ModConfigSpec.IntValue MAW_CYAN_TICKS = B.defineInRange("crushingMawCyanStickTicks", 100, 0, 1200);
    public static final ModConfigSpec.DoubleValue MAW_YELLOW = B.comment("Yellow (a mix): the caster heals this share of what the bite dealt.")
            .defineInRange("crushingMawYellowHeal", 0.3, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue DASH_DISTANCE = B.comment("Flourish (the dash). How far it carries the caster, in blocks.")
            .defineInRange("colorDashDistance", 8.0, 1.0, 32.0);
    /**
     * A worked case by the text, at level 1 and 200% power: 8 × (1 + 2 × 0.5) = 16 blocks, which
     * is within the 24-block maximum below.
     */
    public static final ModConfigSpec.DoubleValue DASH_GREEN = B.comment(
            "Green: this much farther for every 100% of spell power (0.5 = +50%) at level 1;",
            "higher levels multiply it by their rarity multiplier, as they do damage.")
            .defineInRange("colorDashGreenBonus", 0.5, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue DASH_MAX = B.comment("No dash is longer than this, whatever the spell power.")
            .defineInRange("colorDashMaxDistance", 24.0, 1.0, 48.0);
    public static final ModConfigSpec.DoubleValue DASH_DAMAGE = B.comment("Red: damage to every enemy the dash touches, as a multiple of the direct damage of a stroke of the same level.")
            .defineInRange("colorDashDamageMultiplier", 1.5, 0.0, 100.0);
    /**
     * At level 1 and 200% power, the cut is 2 × .25 = .5. At 400% it would be 1.0, which is held
     * to the .75 maximum.
     */
    public static final ModConfigSpec.DoubleValue DASH_BLUE = B.comment(
            "Blue: share of the cooldown taken off for every 100% of spell power (0.25 = -25%) at level 1, up to the maximum;",
            "higher levels multiply it by their rarity multiplier.")
            .defineInRange("colorDashBlueCooldownCut", 0.25, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue DASH_BLUE_MAX = B.defineInRange("colorDashBlueCooldownCutMaximum", 0.75, 0.0, 1.0);
    /**
     * At 40 ticks, level 3 has a cooldown 80 ticks shorter than level 1.
     */
    public static final ModConfigSpec.IntValue DASH_COOLDOWN_STEP = B.comment("Every level above the first takes this many ticks off the cooldown.")
            .defineInRange("colorDashCooldownStepTicks", 40, 0, 1200);
    /**
     * A worked case by the text, at level 2 and 150% power: (30 + 2 × 10) × 1.5 = 75 ticks. At
     * level 2 the 160-tick cap is reached only above 320% power.
     */
    public static final ModConfigSpec.IntValue DASH_BLACK_IMMUNITY = B.comment(
            "A black Flourish (a painter whose paint is black) has none of the three colours' gifts. It blackens the ground it crosses,",
            "the blocks of its path armed like those of Black Droplets, and no harmful effect takes on the painter for this many ticks,",
            "plus the per-level amount for every level of the spell, times spell power, up to the maximum.")
            .defineInRange("colorDashBlackImmunityTicks", 30, 0, 72000);
    public static final ModConfigSpec.IntValue DASH_BLACK_IMMUNITY_LEVEL = B.defineInRange("colorDashBlackImmunityPerLevelTicks", 10, 0, 72000);
    public static final ModConfigSpec.IntValue DASH_BLACK_IMMUNITY_MAX = B.defineInRange("colorDashBlackImmunityMaximumTicks", 160, 0, 72000);
    public static final ModConfigSpec.DoubleValue DASH_REACH = B.comment("How far to the sides of its path the dash touches creatures.")
            .defineInRange("colorDashReach", 0.75, 0.0, 4.0);
    /**
     * Each piece stops .75 / 4 = .1875, so two pieces stop .375 of the damage.
     */
    public static final ModConfigSpec.DoubleValue LEATHER_RESIST = B.comment(
            "Leather takes the paint instead of its wearer: share of all Color Magic damage a full set of leather armour stops.",
            "Each of the four pieces stops a quarter of it; leather horse armour counts as a full set.")
            .defineInRange("leatherPaintResistance", .75, 0, 1);
    public static final ModConfigSpec.BooleanValue LEATHER_DYES = B.comment("Paint that lands on a creature dyes the leather armour it wears, for good, in the colour of the mix.")
            .define("paintDyesLeather", true);
    /**
     * An integer multiplier of at least 1, so at 3 a 40-mana spell costs 120.
     */
    public static final ModConfigSpec.IntValue BELT_MANA = B.comment("Belt of Dried Paints: Color Magic spells cost its wearer this many times their mana.")
            .defineInRange("driedPaintBeltManaMultiplier", 3, 1, 100);
    /**
     * Built from every definition above. A define placed after this line would not be part of
     * SPEC.
     */
    public static final ModConfigSpec SPEC = B.build();

    /**
     * Shorthand for a double range setting; int literals passed in widen to double, so number("x",
     * 4, 0, 1000) defines 4.0 in [0.0, 1000.0]. A comment() queued on B just before the call still
     * attaches to the new value.
     */
    private static ModConfigSpec.DoubleValue number(String name, double value, double min, double max) {
        return B.defineInRange(name, value, min, max);
    }

    /**
     * Wraps one key per rarity in a "rarity" subsection. The push must come before the defines and
     * the pop after them; without the pop, every later key would nest inside the subsection. Both
     * arrays have five slots, matched to SpellRarity ordinals.
     */
    private static ModConfigSpec.DoubleValue[] rarity() {
        // This text labels the pushed subsection, not any single key.
        B.comment(
                "Potency progression only. Never changes how many stacks a cast adds.",
                "Non-increasing edits are safely clamped to a strictly increasing progression.")
                .push("rarity");
        // Indexed by ordinal: ordinal 0 gets 1 and ordinal 4 gets 2.8.
        double[] defaults = {1, 1.3, 1.7, 2.2, 2.8};
        ModConfigSpec.DoubleValue[] result = new ModConfigSpec.DoubleValue[5];
        // Each key is the constant's name() and accepts values from .01 to 100.
        for (SpellRarity rarity : SpellRarity.values())
            result[rarity.ordinal()] = number(rarity.name(), defaults[rarity.ordinal()], .01, 100);
        B.pop();
        return result;
    }

    /**
     * Returns the potency factor for a rarity, read fresh from the config on each call. It walks
     * the entries from ordinal 0 up to the given one, and each step takes the larger of that entry
     * and the previous result plus .001. With the defaults, ordinal 3 gives 1 → 1.3 → 1.7 → 2.2.
     * With entries [1, 0.5, 3], ordinal 2 gives 1 → 1.001 → 3.
     */
    public static double multiplier(SpellRarity rarity) {
        double value = RARITY[0].get();
        for (int i = 1; i <= rarity.ordinal(); i++)
            value = Math.max(value + .001, RARITY[i].get());
        return value;
    }

    /**
     * Private, so the class cannot be instantiated from outside; everything is static.
     */
    private ColorConfig() {}
}
