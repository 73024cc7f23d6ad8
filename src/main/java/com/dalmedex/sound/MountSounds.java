package com.dalmedex.sound;

import com.dalmedex.PRSounds;
import com.dalmedex.config.SpeciesFlightConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Resolves per-species sound overrides (SpeciesFlightConfig.soundFly/Sprint/Call;
 * sound-ID strings like "minecraft:entity.ender_dragon.flap") with a safe
 * fallback to the PokéRider defaults. Never hard-codes a Pokémon.
 */
public final class MountSounds {

    private MountSounds() {}

    /** Flight sound for a species: winged default = FLY_FLAP, wingless default = FLY_HUM,
     *  unless overridden. */
    public static SoundEvent flight(SpeciesFlightConfig cfg) {
        SoundEvent override = parse(cfg == null ? null : cfg.soundFly);
        if (override != null) return override;
        // A null config counts as winged, so it gets the flap sound; isContinuous also treats null
        // as one-shot, which keeps the two consistent.
        boolean winged = cfg == null || cfg.winged;
        return winged ? PRSounds.FLY_FLAP.get() : PRSounds.FLY_HUM.get();
    }

    public static SoundEvent sprint(SpeciesFlightConfig cfg) {
        SoundEvent override = parse(cfg == null ? null : cfg.soundSprint);
        return override != null ? override : PRSounds.SPRINT_WHISTLE.get();
    }

    public static SoundEvent call(SpeciesFlightConfig cfg) {
        SoundEvent override = parse(cfg == null ? null : cfg.soundCall);
        return override != null ? override : PRSounds.PICKUP_CALL.get();
    }

    /** True when the flight sound should be a continuous loop instead of a
     *  per-beat one-shot. Wingless species get the loop. */
    public static boolean isContinuous(SpeciesFlightConfig cfg) {
        // A null config is not continuous, matching the winged default in flight().
        return cfg != null && !cfg.winged;
    }

    private static SoundEvent parse(String id) {
        if (id == null || id.isBlank()) return null;
        try {
            // The id is trimmed first, so " minecraft:x " resolves the same as "minecraft:x". A
            // malformed id, an exception from the lookup, or an unregistered id all end in null,
            // and a bad config string never stops playback.
            ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
            if (rl == null) return null;
            // Only registered sounds resolve; anything else yields null so the
            // caller falls back to the default.
            return BuiltInRegistries.f_256894_.m_7745_(rl);
        } catch (Throwable t) {
            return null;
        }
    }
}
