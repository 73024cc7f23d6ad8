/*
 * Lazily loads a table from type names to effect ids out of a JSON file in the config directory.
 * The table is cached in a static field under the class lock until reload clears it. serverTick
 * picks a source Pokémon for each player holding the rod, turns its types into lowercase names
 * with typesOf, and maps them through forTypes and parse into registry effects with amplifiers.
 * Each effect is then applied to the player unless an existing instance blocks it. RiderRoster
 * supplies the fallback source when riding is not required.
 */
package com.dalmedex.rod;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalmedex.config.DalmeDexConfig;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates a Pokémon's elemental types into vanilla potion effects for the rod wielder.
 *
 * <p>The type→effect table is data ({@code config/dalmedex_sunrider.json}, written with the
 * defaults if missing or unreadable). Multiple types add up, and duplicates keep the highest level.
 * Effects are re-applied while the rod is held.
 */
public final class SunriderEffects {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex/Sunrider");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gson needs the full generic type to build a LinkedHashMap of string lists, which keeps the
     * file's key order.
     */
    private static final Type TABLE_TYPE = new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType();

    /** @param amplifier 0 = level I, 1 = level II, … */
    public record Spec(MobEffect effect, int amplifier) {}

    /**
     * Keys are lowercase to match the lookup in forTypes. No id carries a *N suffix, so every
     * default is amplifier 0. "normal" maps to an empty list and contributes nothing.
     */
    static Map<String, List<String>> defaults() {
        Map<String, List<String>> m = new LinkedHashMap<>();
        m.put("fire", List.of("minecraft:fire_resistance"));
        m.put("water", List.of("minecraft:water_breathing", "minecraft:dolphins_grace"));
        m.put("grass", List.of("minecraft:regeneration"));
        m.put("electric", List.of("minecraft:haste"));
        m.put("ice", List.of("minecraft:resistance"));
        m.put("fighting", List.of("minecraft:strength"));
        m.put("poison", List.of("minecraft:absorption"));
        m.put("ground", List.of("minecraft:resistance"));
        m.put("flying", List.of("minecraft:slow_falling"));
        m.put("psychic", List.of("minecraft:luck"));
        m.put("bug", List.of("minecraft:jump_boost"));
        m.put("rock", List.of("minecraft:resistance"));
        m.put("ghost", List.of("minecraft:night_vision"));
        m.put("dragon", List.of("minecraft:strength"));
        m.put("dark", List.of("minecraft:night_vision"));
        m.put("steel", List.of("minecraft:resistance"));
        m.put("fairy", List.of("minecraft:regeneration"));
        m.put("normal", List.of());
        return m;
    }

    /**
     * Null means not loaded yet. It is only touched by the two synchronized methods, which share
     * the class lock.
     */
    private static Map<String, List<String>> table;

    private SunriderEffects() {}

    private static synchronized Map<String, List<String>> table() {
        if (table != null) return table;
        Path path = FMLPaths.CONFIGDIR.get().resolve("dalmedex_sunrider.json");
        Map<String, List<String>> loaded = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // A file that parses to null is treated like a missing one, and gets the defaults
                // written over it.
                loaded = GSON.fromJson(reader, TABLE_TYPE);
            } catch (Exception e) {
                // After a parse error loaded stays null, so the block below overwrites the
                // unreadable file with the defaults.
                LOGGER.warn("dalmedex_sunrider.json ilegible; se usan los efectos por defecto", e);
            }
        }
        if (loaded == null) {
            // Write the defaults so pack authors get a template to edit.
            loaded = defaults();
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(loaded, writer);
            } catch (Exception e) {
                // A failed write is only logged; the defaults are still used in memory.
                LOGGER.warn("No se pudo escribir dalmedex_sunrider.json", e);
            }
        }
        // The result is cached even when it came from the defaults, so the file is not read again
        // until reload.
        table = loaded;
        return table;
    }

    public static synchronized void reload() {
        table = null; // re-read the json on next use
    }

    /** Effects for the union of the given types; same effect twice → the stronger amplifier. */
    public static List<Spec> forTypes(List<String> types) {
        // The LinkedHashMap keeps effects in first-seen order while merging duplicates. Example:
        // types ice and rock both map to resistance at 0, giving one Spec(resistance, 0). With a
        // custom entry "minecraft:strength*1" for fire plus fighting's plain strength, the merge
        // keeps amplifier 1.
        Map<MobEffect, Integer> best = new LinkedHashMap<>();
        Map<String, List<String>> t = table();
        for (String type : types) {
            // Types missing from the table are skipped, as are ids that parse rejects.
            List<String> ids = t.get(type.toLowerCase(Locale.ROOT));
            if (ids == null) continue;
            for (String raw : ids) {
                Spec spec = parse(raw);
                if (spec == null) continue;
                best.merge(spec.effect(), spec.amplifier(), Math::max);
            }
        }
        List<Spec> out = new ArrayList<>();
        best.forEach((effect, amp) -> out.add(new Spec(effect, amp)));
        return out;
    }

    /**
     * Parse "namespace:effect" or "namespace:effect*N" (N = amplifier, 0-indexed, clamped to 0..4).
     */
    static Spec parse(String raw) {
        // Example: "minecraft:strength*2" splits at the star into id "minecraft:strength" and
        // amplifier 2. A suffix of *9 clamps to 4, *-3 clamps to 0, and a non-number such as *x
        // gives 0.
        if (raw == null || raw.isBlank()) return null;
        String id = raw.trim();
        int amp = 0;
        int star = id.indexOf('*');
        // A star at index 0 is not treated as a suffix, so the whole string goes on as the id.
        if (star > 0) {
            try {
                amp = Math.max(0, Math.min(4, Integer.parseInt(id.substring(star + 1).trim())));
            } catch (NumberFormatException ignored) {
                amp = 0;
            }
            id = id.substring(0, star).trim();
        }
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A null location or an id absent from the effect registry both yield null, so forTypes
        // drops the entry.
        if (rl == null) return null;
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(rl);
        return effect == null ? null : new Spec(effect, amp);
    }

    public static List<String> typesOf(Pokemon mon) {
        List<String> out = new ArrayList<>();
        try {
            // If reading the types fails, whatever was collected so far is returned, possibly
            // nothing, and so no effects follow.
            for (ElementalType type : mon.getTypes()) out.add(type.getName().toLowerCase(Locale.ROOT));
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Every 20 ticks, keep the effects alive for players holding the rod in either hand. The source is
     * the owned Pokémon being ridden, or, if mounting isn't required, the first roster Pokémon in the party.
     */
    public static void serverTick(MinecraftServer server) {
        // Returns unless the feature is enabled and the m_129921_ counter is a multiple of 20. The
        // duration below is read on each pass, so config changes apply without reload.
        if (!DalmeDexConfig.sunriderEnabled() || server.m_129921_() % 20 != 0) return;
        int duration = DalmeDexConfig.sunriderEffectDurationTicks();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!SunriderItem.isRod(player.m_21205_()) && !SunriderItem.isRod(player.m_21206_())) {
                continue;
            }
            Pokemon source = null;
            // Riding a Pokémon the player does not own falls through to the else branch. When
            // mounting is not required, the roster fallback is then used.
            if (player.m_20202_() instanceof PokemonEntity mount && mount.getPokemon().belongsTo(player)) {
                source = mount.getPokemon();
            } else if (!DalmeDexConfig.sunriderEffectsRequireMounted()) {
                source = firstRosterPokemon(player);
            }
            if (source == null) continue;
            for (Spec spec : forTypes(typesOf(source))) {
                // This effect always gets at least 300 ticks.
                int d = spec.effect() == MobEffects.f_19611_ ? Math.max(duration, 300) : duration;
                MobEffectInstance current = player.m_21124_(spec.effect());
                // An existing instance blocks re-application when its m_19564_ value exceeds the
                // wanted amplifier, or when m_19571_ is false and its m_19557_ value is above d.
                // Otherwise a new instance is added on each 20-tick pass.
                if (current != null && (current.m_19564_() > spec.amplifier()
                        || (!current.m_19571_() && current.m_19557_() > d))) continue;
                player.m_7292_(new MobEffectInstance(spec.effect(), d, spec.amplifier(), true, false, true));
            }
        }
    }

    /** First roster Pokémon currently in the party. */
    private static Pokemon firstRosterPokemon(ServerPlayer player) {
        // Follows roster order, which is registration order, not slot order. Pokémon that are only
        // in the PC are ignored here.
        for (RiderRoster.Entry e : RiderRoster.list(player)) {
            Pokemon mon = RiderRoster.findInParty(player, e.pokemon());
            if (mon != null) return mon;
        }
        return null;
    }
}
