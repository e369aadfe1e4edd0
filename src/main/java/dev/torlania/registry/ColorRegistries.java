/*
 * Declares every registry entry of the mod as deferred holders: attributes, sounds, a spell
 * school, spells, mob effects, data attachments, entity types, particles and a structure
 * processor. Each group gets its own DeferredRegister, and the holders stay empty until
 * register(IEventBus) attaches those registers and the registry events run. Helper readers such as
 * whiteChance and spell(String) resolve holders when called, so they only work after registration
 * has completed. The school entry links the power and resist attributes, the cast sound and the
 * damage key declared earlier.
 */
package dev.torlania.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.torlania.TorlaNia;
import dev.torlania.core.ColorData;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.entity.DespairBolt;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.ApprenticeArtist;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.network.PaintStrikeOptions;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.HangingProcessor;
import dev.torlania.server.MawHold;
import dev.torlania.spell.BlackDropletsSpell;
import dev.torlania.spell.BlueSpell;
import dev.torlania.spell.BroadStrokeSpell;
import dev.torlania.spell.ColorCarapaceSpell;
import dev.torlania.spell.ColorDashSpell;
import dev.torlania.spell.CrushingMawSpell;
import dev.torlania.spell.DesaturationSpell;
import dev.torlania.spell.GreenSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;
import dev.torlania.spell.PaintSpraySpell;
import dev.torlania.spell.PaintStrikeSpell;
import dev.torlania.spell.RedSpell;
import dev.torlania.spell.SpiralingDespairSpell;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.effect.MagicMobEffect;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds every registry entry of the mod under the "torlania" namespace. The holders resolve only
 * after register(IEventBus) has attached the registers.
 */
public final class ColorRegistries {
	/**
	 * Private so the class is never instantiated; everything is reached through static fields and
	 * methods.
	 */
	private ColorRegistries() {}

	// -------- attributes --------

	private static final DeferredRegister<Attribute> ATTRIBUTES =
			DeferredRegister.create(Registries.ATTRIBUTE, "torlania");

	/** Color school spell power. */
	public static final DeferredHolder<Attribute, Attribute> POWER =
			ATTRIBUTES.register("color_spell_power", () ->
					new MagicPercentAttribute(
							"attribute.torlania.color_spell_power", 1.0, 0.0, 100.0).setSyncable(true));

	/** Color school magic resistance. */
	public static final DeferredHolder<Attribute, Attribute> RESIST =
			ATTRIBUTES.register("color_magic_resist", () ->
					new MagicPercentAttribute(
							"attribute.torlania.color_magic_resist", 1.0, 0.0, 100.0).setSyncable(true));

	/** Paint area multiplier. */
	public static final DeferredHolder<Attribute, Attribute> AREA =
			ATTRIBUTES.register("paint_area", () ->
					new MagicPercentAttribute(
							"attribute.torlania.paint_area", 1.0, 0.0, 10.0).setSyncable(true));

	/** Chance to mix colors. */
	public static final DeferredHolder<Attribute, Attribute> MIX =
			ATTRIBUTES.register("color_mix_chance", () ->
					new MagicPercentAttribute(
							"attribute.torlania.color_mix_chance", 0.0, 0.0, 1.0).setSyncable(true));

	/** Chance to draw white. */
	public static final DeferredHolder<Attribute, Attribute> WHITE =
			ATTRIBUTES.register("color_white_chance", () ->
					new MagicPercentAttribute(
							"attribute.torlania.color_white_chance", 0.0, 0.0, 1.0).setSyncable(true));

	/** Reads the white-chance attribute from a caster; 0 when it has none. */
	public static double whiteChance(Entity caster) {
		// The hasAttribute check makes non-living entities and mobs without this attribute fall
		// back to 0, the attribute's own default, rather than looking up an attribute they lack.
		return caster instanceof LivingEntity living && living.getAttributes().hasAttribute(WHITE)
				? living.getAttributeValue(WHITE) : 0.0;
	}

	/** Reads the paint-area attribute from a caster; 1 when it has none. */
	public static double area(Entity caster) {
		// The fallback of 1.0 matches the AREA default, so a caster without the attribute gets an
		// unscaled area; with an attribute value of 2.5 the caller receives 2.5.
		return caster instanceof LivingEntity living && living.getAttributes().hasAttribute(AREA)
				? living.getAttributeValue(AREA) : 1.0;
	}

	/** Reads the mix-chance attribute from a caster; 0 when it has none. */
	public static double mixChance(Entity caster) {
		// Falls back to 0, the MIX default; a registered value is already held within the 0 to 1
		// range given when MIX was created.
		return caster instanceof LivingEntity living && living.getAttributes().hasAttribute(MIX)
				? living.getAttributeValue(MIX) : 0.0;
	}

	// -------- damage --------

	public static final ResourceKey<DamageType> DAMAGE =
			ResourceKey.create(Registries.DAMAGE_TYPE, TorlaNia.id("color_magic"));

	// -------- sounds --------

	private static final DeferredRegister<SoundEvent> SOUNDS =
			DeferredRegister.create(Registries.SOUND_EVENT, "torlania");

	/**
	 * Uses the registry name as the sound event id, so each sound's entry name is also its
	 * location in the torlania namespace; a variable-range event lets its hearing distance depend
	 * on playback volume.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
		// Registers through the supplier, so the SoundEvent itself is only built when the sound
		// registry event fires.
		return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(TorlaNia.id(name)));
	}

	/**
	 * Handed to the color school below as its cast sound; it carries no javadoc and gets no other
	 * use here.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> CAST_SOUND =
			sound("cast.color_magic");

	/** Paint impact sound. */
	public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_SOUND =
			sound("entity.paint.impact");

	/** Looping paint spray sound. */
	public static final DeferredHolder<SoundEvent, SoundEvent> SPRAY_SOUND =
			sound("spell.paint_spray.loop");

	// -------- schools --------

	private static final DeferredRegister<SchoolType> SCHOOLS =
			DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "torlania");

	/**
	 * Damage types are data-driven, so DAMAGE is only a key and the school stores that key; the
	 * focus tag, the styled display name and the POWER and RESIST holders are bundled into one
	 * SchoolType here, and 0xF6B7FA sets the colour of the school name text.
	 */
	public static final DeferredHolder<SchoolType, SchoolType> SCHOOL =
			SCHOOLS.register("color_magic", () -> new SchoolType(
					TorlaNia.id("color_magic"),
					TagKey.create(Registries.ITEM, TorlaNia.id("color_focus")),
					Component.translatable("school.torlania.color_magic")
							.withStyle(Style.EMPTY.withColor(0xF6B7FA)),
					POWER, RESIST, CAST_SOUND, DAMAGE));

	// -------- spells --------

	private static final DeferredRegister<AbstractSpell> SPELLS =
			DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "torlania");

	/**
	 * RED is also the fallback returned by spell(String) for any id that has no case.
	 */
	public static final DeferredHolder<AbstractSpell, RedSpell> RED =
			SPELLS.register("red", RedSpell::new);
	public static final DeferredHolder<AbstractSpell, GreenSpell> GREEN =
			SPELLS.register("green", GreenSpell::new);
	public static final DeferredHolder<AbstractSpell, BlueSpell> BLUE =
			SPELLS.register("blue", BlueSpell::new);

	public static final DeferredHolder<AbstractSpell, BroadStrokeSpell> BROAD =
			SPELLS.register("broad_stroke", BroadStrokeSpell::new);
	public static final DeferredHolder<AbstractSpell, ColorCarapaceSpell> CARAPACE =
			SPELLS.register("color_carapace", ColorCarapaceSpell::new);
	public static final DeferredHolder<AbstractSpell, PaintSpraySpell> SPRAY_SPELL =
			SPELLS.register("paint_spray", PaintSpraySpell::new);

	public static final DeferredHolder<AbstractSpell, DesaturationSpell> DESATURATION =
			SPELLS.register("desaturation", DesaturationSpell::new);
	public static final DeferredHolder<AbstractSpell, MasterpiecePortraitSpell> PORTRAIT_SPELL =
			SPELLS.register("masterpiece_portrait", MasterpiecePortraitSpell::new);
	public static final DeferredHolder<AbstractSpell, BlackDropletsSpell> DROPLETS =
			SPELLS.register("black_droplets", BlackDropletsSpell::new);

	public static final DeferredHolder<AbstractSpell, ColorDashSpell> DASH =
			SPELLS.register("color_dash", ColorDashSpell::new);
	public static final DeferredHolder<AbstractSpell, SpiralingDespairSpell> SPIRAL =
			SPELLS.register("spiraling_despair", SpiralingDespairSpell::new);
	public static final DeferredHolder<AbstractSpell, CrushingMawSpell> MAW_SPELL =
			SPELLS.register("crushing_maw", CrushingMawSpell::new);

	/**
	 * Both strike ids share PaintStrikeSpell and differ only in the boolean given to its
	 * constructor, so each needs its own lambda rather than a constructor reference.
	 */
	public static final DeferredHolder<AbstractSpell, PaintStrikeSpell> TRUE_STRIKE =
			SPELLS.register("true_color_strike", () -> new PaintStrikeSpell(false));
	public static final DeferredHolder<AbstractSpell, PaintStrikeSpell> INK_STRIKE =
			SPELLS.register("white_ink_strike", () -> new PaintStrikeSpell(true));

	/** Spell ids. */
	public static final List<String> SPELL_NAMES = List.of(
			"red", "green", "blue",
			"broad_stroke", "color_carapace", "paint_spray",
			"color_dash", "desaturation", "masterpiece_portrait", "black_droplets",
			"spiraling_despair", "crushing_maw",
			"true_color_strike", "white_ink_strike");

	/** Resolves the spell for a spell id; unknown ids give red. */
	public static AbstractSpell spell(String name) {
		// Covers the thirteen non-red ids explicitly and sends everything else, including "red"
		// itself and unknown or misspelled ids, to RED; a null name makes the string switch throw
		// NullPointerException, and calling this before registration fails because the holders are
		// still unbound.
		return switch (name) {
			case "green" -> GREEN.get();
			case "blue" -> BLUE.get();
			case "broad_stroke" -> BROAD.get();
			case "color_carapace" -> CARAPACE.get();
			case "paint_spray" -> SPRAY_SPELL.get();
			case "desaturation" -> DESATURATION.get();
			case "masterpiece_portrait" -> PORTRAIT_SPELL.get();
			case "black_droplets" -> DROPLETS.get();
			case "color_dash" -> DASH.get();
			case "spiraling_despair" -> SPIRAL.get();
			case "crushing_maw" -> MAW_SPELL.get();
			case "true_color_strike" -> TRUE_STRIKE.get();
			case "white_ink_strike" -> INK_STRIKE.get();
			default -> RED.get();
		};
	}

	// -------- effects --------

	private static final DeferredRegister<MobEffect> EFFECTS =
			DeferredRegister.create(Registries.MOB_EFFECT, "torlania");

	/**
	 * Every effect built through this helper has the BENEFICIAL category; the operator lets each
	 * caller chain its attribute modifiers onto the new effect.
	 */
	private static DeferredHolder<MobEffect, MobEffect> effect(String name, int color,
															   UnaryOperator<MobEffect> modifiers) {
		// Both the effect and its modifiers are created inside the supplier, so nothing is built
		// until the effect registry fires.
		return EFFECTS.register(name, () -> modifiers.apply(new MagicMobEffect(MobEffectCategory.BENEFICIAL, color)));
	}

	/**
	 * ADD_MULTIPLIED_TOTAL multiplies the final attribute value by (1 + amount) after the other
	 * modifier operations.
	 */
	private static final AttributeModifier.Operation TOTAL = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

	/**
	 * With TOTAL and 0.08, an attack damage of 10 becomes 10 × 1.08 = 10.8.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> CRIMSON_FURY =
			effect("crimson_fury", 0xD8262F, effect -> effect
					.addAttributeModifier(Attributes.ATTACK_DAMAGE,
							TorlaNia.id("crimson_fury"), 0.08, TOTAL));

	/**
	 * One id is reused for two modifiers; they sit on different attributes, so they do not
	 * collide, and each speed rises by 5 percent of its total.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> VERDANT_STRIDE =
			effect("verdant_stride", 0x2FB344, effect -> effect
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							TorlaNia.id("verdant_stride"), 0.05, TOTAL)
					.addAttributeModifier(Attributes.ATTACK_SPEED,
							TorlaNia.id("verdant_stride"), 0.05, TOTAL));

	/**
	 * The identity operator leaves this effect with no attribute modifiers, only its colour and
	 * beneficial category.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> DRIED_COAT =
			effect("dried_coat", 0x191329, effect -> effect);

	/** The maw's hold: takes away movement speed and jump strength. */
	public static final DeferredHolder<MobEffect, MobEffect> PAINT_HOLD =
			EFFECTS.register("paint_hold", () -> new MawHold.Effect()
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							TorlaNia.id("paint_hold"), -1.0, TOTAL)
					.addAttributeModifier(Attributes.JUMP_STRENGTH,
							TorlaNia.id("paint_hold"), -1.0, TOTAL));

	/**
	 * Unlike the others this uses ADD_MULTIPLIED_BASE, so it adds 5 percent of the base spell
	 * power: a base of 1.0 gains 0.05 whatever other modifiers apply.
	 */
	public static final DeferredHolder<MobEffect, MobEffect> AZURE_CLARITY =
			effect("azure_clarity", 0x2A62E0, effect -> effect
					.addAttributeModifier(AttributeRegistry.SPELL_POWER,
							TorlaNia.id("azure_clarity"), 0.05,
							AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

	// -------- data --------

	private static final DeferredRegister<AttachmentType<?>> DATA =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "torlania");

	/**
	 * The builder's ColorData::new supplies a fresh value the first time the attachment is read,
	 * and ColorDataSerializer lets it be saved; copyOnDeath is not set here, unlike LAST_COLOR.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<ColorData>> COLORS =
			DATA.register("colors", () ->
					AttachmentType.builder(ColorData::new)
							.serialize(new ColorDataSerializer())
							.build());

	/** Last color value; defaults to -1 and is kept through death. */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> LAST_COLOR =
			DATA.register("last_color", () ->
					AttachmentType.builder(() -> -1)
							.serialize(Codec.INT)
							.copyOnDeath()
							.build());

	// -------- entities --------

	private static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "torlania");

	/**
	 * sized takes width then height in blocks, clientTrackingRange is in chunks and
	 * updateInterval(1) sends position updates every tick, which suits a small fast projectile.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<PaintBolt>> BOLT =
			ENTITIES.register("paint_bolt", () -> EntityType.Builder
					.<PaintBolt>of(PaintBolt::new, MobCategory.MISC)
					.sized(0.2f, 0.2f)
					.clientTrackingRange(8)
					.updateInterval(1)
					.build("torlania:paint_bolt"));

	public static final DeferredHolder<EntityType<?>, EntityType<DespairBolt>> DESPAIR_BOLT =
			ENTITIES.register("despair_bolt", () -> EntityType.Builder
					.<DespairBolt>of(DespairBolt::new, MobCategory.MISC)
					.sized(0.4f, 0.4f)
					.clientTrackingRange(8)
					.updateInterval(1)
					.build("torlania:despair_bolt"));

	/**
	 * The wider tracking range of 64 chunks keeps the maw visible to clients much farther away
	 * than the 8-chunk bolts.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CrushingMaw>> MAW =
			ENTITIES.register("crushing_maw", () -> EntityType.Builder
					.<CrushingMaw>of(CrushingMaw::new, MobCategory.MISC)
					.sized(0.5f, 0.5f)
					.clientTrackingRange(64)
					.updateInterval(1)
					.build("torlania:crushing_maw"));

	/**
	 * The wide, flat box (2.4 by 0.5) gives the arc a broad horizontal hitbox.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<PaintArc>> ARC =
			ENTITIES.register("paint_arc", () -> EntityType.Builder
					.<PaintArc>of(PaintArc::new, MobCategory.MISC)
					.sized(2.4f, 0.5f)
					.clientTrackingRange(8)
					.updateInterval(1)
					.build("torlania:paint_arc"));

	/**
	 * No updateInterval is set, so this type keeps the builder's default update rate rather than
	 * sending updates every tick.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<PaintSpray>> SPRAY =
			ENTITIES.register("paint_spray", () -> EntityType.Builder
					.<PaintSpray>of(PaintSpray::new, MobCategory.MISC)
					.sized(1.0f, 1.0f)
					.clientTrackingRange(64)
					.build("torlania:paint_spray"));

	/**
	 * The artist types share a player-sized 0.6 by 1.8 box; apprentice and master are MISC, while
	 * the mad artist below is MONSTER.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ApprenticeArtist>> APPRENTICE =
			ENTITIES.register("artist_apprentice", () -> EntityType.Builder
					.<ApprenticeArtist>of(ApprenticeArtist::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(64)
					.build("torlania:artist_apprentice"));

	public static final DeferredHolder<EntityType<?>, EntityType<MasterArtist>> MASTER =
			ENTITIES.register("artist_master", () -> EntityType.Builder
					.<MasterArtist>of(MasterArtist::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(64)
					.build("torlania:artist_master"));

	public static final DeferredHolder<EntityType<?>, EntityType<MadArtist>> MAD =
			ENTITIES.register("artist_mad", () -> EntityType.Builder
					.<MadArtist>of(MadArtist::new, MobCategory.MONSTER)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(64)
					.build("torlania:artist_mad"));

	/**
	 * The largest type here: a 4.4 by 5.4 box with eye height 3.8, a short tracking range of 10
	 * chunks, and immunity to fire.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ColorfulAmalgam>> AMALGAM =
			ENTITIES.register("colorful_amalgam", () -> EntityType.Builder
					.<ColorfulAmalgam>of(ColorfulAmalgam::new, MobCategory.MONSTER)
					.sized(4.4f, 5.4f)
					.eyeHeight(3.8f)
					.clientTrackingRange(10)
					.fireImmune()
					.build("torlania:colorful_amalgam"));

	/**
	 * The 12-block-tall box gives the rain entity a tall column for its collisions.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<BlackRain>> RAIN =
			ENTITIES.register("black_rain", () -> EntityType.Builder
					.<BlackRain>of(BlackRain::new, MobCategory.MISC)
					.sized(4.0f, 12.0f)
					.clientTrackingRange(64)
					.build("torlania:black_rain"));

	public static final DeferredHolder<EntityType<?>, EntityType<PortraitEntity>> PORTRAIT =
			ENTITIES.register("portrait", () -> EntityType.Builder
					.<PortraitEntity>of(PortraitEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(64)
					.build("torlania:portrait"));

	// -------- particles --------

	private static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, "torlania");

	/**
	 * A plain particle with no extra data; false is the particle-limiter override flag, the
	 * opposite of STRIKE's true.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DROPLET =
			PARTICLES.register("droplet", () -> new SimpleParticleType(false));

	/** Paint strike particle with its own codecs. */
	public static final DeferredHolder<ParticleType<?>, ParticleType<PaintStrikeOptions>> STRIKE =
			PARTICLES.register("paint_strike", () -> new ParticleType<PaintStrikeOptions>(true) {
				// Supplies the map codec used when the particle options are read from or written
				// to data such as commands.
				@Override
				public MapCodec<PaintStrikeOptions> codec() {
					// Reuses the options type's own codec so the particle and its options always
					// serialise alike.
					return PaintStrikeOptions.CODEC;
				}

				// Supplies the codec used to send the options over the network to clients.
				@Override
				public StreamCodec<? super RegistryFriendlyByteBuf, PaintStrikeOptions> streamCodec() {
					// Reuses the options type's own stream codec, matching how the map codec is
					// shared.
					return PaintStrikeOptions.STREAM_CODEC;
				}
			});

	// -------- structure processors --------

	private static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
			DeferredRegister.create(Registries.STRUCTURE_PROCESSOR, "torlania");

	/**
	 * StructureProcessorType is a functional interface returning a codec, so the inner lambda is
	 * the processor type and the outer one is the registry supplier.
	 */
	public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<HangingProcessor>> HANGING =
			PROCESSORS.register("hanging", () -> () -> HangingProcessor.CODEC);

	/**
	 * Must be called once with the mod event bus before the registry events fire; a
	 * DeferredRegister can only be attached to one bus, so a second call fails.
	 */
	public static void register(IEventBus bus) {
		ATTRIBUTES.register(bus);
		SOUNDS.register(bus);
		SCHOOLS.register(bus);
		SPELLS.register(bus);
		EFFECTS.register(bus);
		DATA.register(bus);
		ENTITIES.register(bus);
		PARTICLES.register(bus);
		PROCESSORS.register(bus);
		// Passes the same bus on to ColorItems, so its entries are attached in the same setup
		// step.
		ColorItems.register(bus);
	}
}
