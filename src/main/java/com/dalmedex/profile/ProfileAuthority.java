package com.dalmedex.profile;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Políticas de autoridad sobre los perfiles. Cualquier mutación del servidor
 * pasa por {@link #patchIndividual} o {@link #applyGlobal}, que validan
 * quién es, qué está mirando y a qué ritmo.
 *
 * Reglas:
 *  - El individual lo edita su dueño; un OP edita los de todos.
 *  - Solo con la entidad cerca, en la misma dimensión y sin batalla en curso.
 *  - El global es exclusivo de los OP.
 */
public final class ProfileAuthority {
    /** Radio máximo para abrir cualquier editor, en bloques al cuadrado. */
    private static final double MAX_EDIT_DISTANCE_SQR = 24 * 24;

    /** Ráfaga y recarga del bucket de tokens por jugador. */
    private static final int BUCKET_SIZE = 6;
    /**
     * With 6 tokens and one more every 10 ticks, a player can send 6 requests at once and after
     * that one per 10 ticks.
     */
    private static final int REFILL_TICKS = 10;
    /**
     * Each value holds {tokens left, tick of the last refill}. Entries are removed only through
     * forget().
     */
    private static final Map<UUID, long[]> BUCKETS = new ConcurrentHashMap<>();

    private ProfileAuthority() {}

    public enum Status {
        OK_INDIVIDUAL,
        OK_GLOBAL,
        NOT_OWNER,
        NOT_OP,
        BATTLING,
        TOO_FAR,
        RATE_LIMITED,
        BAD_PAYLOAD,
        NOT_FOUND
    }

    /** Resultado de una mutación, con todo lo que la capa de red necesita para replicar. */
    public record Result(Status status, IndividualProfile profile, String speciesId,
                         SpeciesFlightConfig speciesConfig, List<String> rejected,
                         boolean changed) {
        /**
         * Failures carry no profile and an empty rejected list, so callers can read rejected()
         * without a null check.
         */
        public static Result fail(Status s) {
            return new Result(s, null, null, null, List.of(), false);
        }

        public boolean ok() {
            return status == Status.OK_INDIVIDUAL || status == Status.OK_GLOBAL;
        }
    }

    public static boolean isOp(ServerPlayer player) {
        return player.m_20310_(DalmeDexConfig.profileOpLevel());
    }

    /** Ajusta el individual del Pokémon. Reglas: {@link #gate}. */
    public static Result patchIndividual(ServerPlayer player, PokemonEntity pokemon, String json) {
        // The gate runs before parsing, so even a malformed request spends a rate-limit token.
        Result gate = gate(player, pokemon, false);
        if (gate != null) {
            return gate;
        }
        JsonObject root = parse(json);
        if (root == null) {
            return Result.fail(Status.BAD_PAYLOAD);
        }

        IndividualProfile.PatchMode mode = IndividualProfile.PatchMode.PATCH;
        // A missing or non-primitive mode keeps PATCH. A name that valueOf does not match exactly
        // rejects the whole request.
        if (root.has("mode") && root.get("mode").isJsonPrimitive()) {
            try {
                mode = IndividualProfile.PatchMode.valueOf(root.get("mode").getAsString());
            } catch (IllegalArgumentException ex) {
                return Result.fail(Status.BAD_PAYLOAD);
            }
        }

        // A missing or non-object set means nothing is set; it is not an error.
        JsonObject set = root.has("set") && root.get("set").isJsonObject() ? root.getAsJsonObject("set") : new JsonObject();
        List<String> remove = new ArrayList<>();
        if (root.has("remove") && root.get("remove").isJsonArray()) {
            JsonArray arr = root.getAsJsonArray("remove");
            // At most 64 removals are allowed, and every entry must be a JSON string. One bad
            // entry rejects the whole request.
            if (arr.size() > 64) {
                return Result.fail(Status.BAD_PAYLOAD);
            }
            for (JsonElement e : arr) {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
                    return Result.fail(Status.BAD_PAYLOAD);
                }
                remove.add(e.getAsString());
            }
        }

        boolean op = isOp(player);
        IndividualProfile previous = IndividualProfile.read(pokemon.getPokemon().getPersistentData());
        IndividualProfile.PatchResult patched = IndividualProfile.applyPatch(previous, set, remove, mode, op);

        // Un rechazo "*size" descarta la petición entera.
        if (patched.rejected().contains("*size")) {
            return Result.fail(Status.BAD_PAYLOAD);
        }

        // Only a real change is written, so requests that change nothing do not emit the change
        // observable.
        if (patched.changed()) {
            ProfileResolver.storeServer(pokemon, patched.profile());
        }
        // Other rejected keys do not fail the request. They are returned alongside the applied
        // profile.
        return new Result(Status.OK_INDIVIDUAL, patched.profile(), null, null,
                patched.rejected(), patched.changed());
    }

    /** Lo que la GUI necesita saber antes de abrir: si puede editar y por qué no. */
    public record OpenInfo(boolean isOp, boolean canEdit, Status status) {}

    /**
     * Runs the same checks as gate, but spends no token. It also reports isOp and the reason
     * editing is blocked.
     */
    public static OpenInfo describe(ServerPlayer player, PokemonEntity pokemon) {
        boolean op = isOp(player);
        boolean owner = pokemon.getPokemon().belongsTo(player);
        if (!op && !owner) {
            return new OpenInfo(false, false, Status.NOT_OWNER);
        }
        if (pokemon.isBattling()) {
            return new OpenInfo(op, false, Status.BATTLING);
        }
        if (pokemon.m_9236_() != player.m_9236_()
                || player.m_20280_(pokemon) > MAX_EDIT_DISTANCE_SQR) {
            return new OpenInfo(op, false, Status.TOO_FAR);
        }
        return new OpenInfo(op, true, Status.OK_INDIVIDUAL);
    }

    /**
     * Ajusta el global de la especie (solo OP). Con {@code enableForEveryone}
     * quita además el requisito de silla. Los overrides del individual de
     * este ejemplar que ahora casan con el nuevo base se podan.
     */
    public static Result applyGlobal(ServerPlayer player, PokemonEntity pokemon, String json,
                                     boolean enableForEveryone) {
        Result gate = gate(player, pokemon, true);
        if (gate != null) {
            return gate;
        }
        JsonObject incoming = parse(json);
        if (incoming == null) {
            return Result.fail(Status.BAD_PAYLOAD);
        }

        String species = FlightLifecycle.speciesId(pokemon);
        SpeciesFlightConfig current = DalmeDexConfig.effective(species);

        // The payload is read as an overlay over no prior profile. A "*size" rejection fails the
        // request, and other rejections are reported.
        IndividualProfile.MergeResult asOverlay = IndividualProfile.merge(null, incoming, true);
        if (asOverlay.rejected().contains("*size")) {
            return Result.fail(Status.BAD_PAYLOAD);
        }
        SpeciesFlightConfig next = asOverlay.profile().apply(current);
        next.origin = "global";
        // The saddle override comes before normalize, so normalize sees the final value.
        if (enableForEveryone) {
            next.requiresSaddle = false;
        }
        MountProfile.normalize(next);

        // The species is saved first, then the revision is bumped so that cached resolutions built
        // on the old base are recomputed.
        DalmeDexConfig.putAndSave(species, next);
        ProfileResolver.bumpSpecies();

        // Poda: los overrides que ahora son idénticos al nuevo base sobran.
        IndividualProfile own = IndividualProfile.read(pokemon.getPokemon().getPersistentData());
        // Only this specimen's profile is pruned. Other individuals of the species keep overrides
        // that may now equal the base.
        if (own != null && !own.isEmpty()) {
            own.pruneEqualTo(next);
            IndividualProfile bumped = IndividualProfile.merge(own, own.overridesView(), true).profile();
            ProfileResolver.storeServer(pokemon, bumped);
            own = bumped;
        }
        // changed is always true for a global edit, even when the payload altered nothing.
        return new Result(Status.OK_GLOBAL, own, species, next, asOverlay.rejected(), true);
    }

    /** Puertas comunes a ambas mutaciones. {@code null} = puede seguir. */
    private static Result gate(ServerPlayer player, PokemonEntity pokemon, boolean requireOp) {
        // The token is spent before any permission check, so refused attempts are rate-limited
        // too.
        if (!consumeToken(player)) {
            return Result.fail(Status.RATE_LIMITED);
        }
        boolean op = isOp(player);
        if (requireOp && !op) {
            return Result.fail(Status.NOT_OP);
        }
        // OPs skip the ownership check.
        if (!op && !pokemon.getPokemon().belongsTo(player)) {
            return Result.fail(Status.NOT_OWNER);
        }
        if (pokemon.isBattling()) {
            return Result.fail(Status.BATTLING);
        }
        // Entity and player must share m_9236_() and be within 24 blocks. The distance is compared
        // squared, so the limit is 576.
        if (pokemon.m_9236_() != player.m_9236_()
                || player.m_20280_(pokemon) > MAX_EDIT_DISTANCE_SQR) {
            return Result.fail(Status.TOO_FAR);
        }
        return null;
    }

    private static boolean consumeToken(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        // A new player starts with a full bucket, and the first call then spends one token.
        long[] b = BUCKETS.computeIfAbsent(player.m_20148_(), k -> new long[]{BUCKET_SIZE, now});
        // Locking the per-player array keeps concurrent requests from spending the same token.
        synchronized (b) {
            // Example: a bucket with its mark at tick 100, called at tick 125, gains 2 tokens and
            // moves the mark to 120. The 5 leftover ticks count toward the next refill. A time
            // before the mark adds nothing.
            long refill = (now - b[1]) / REFILL_TICKS;
            if (refill > 0) {
                b[0] = Math.min(BUCKET_SIZE, b[0] + refill);
                b[1] += refill * REFILL_TICKS;
            }
            if (b[0] <= 0) {
                return false;
            }
            b[0] -= 1;
            return true;
        }
    }

    public static void forget(UUID player) {
        BUCKETS.remove(player);
    }

    private static JsonObject parse(String json) {
        // Null input, or input over 8192 characters, is rejected before parsing. Malformed JSON or
        // a non-object root also yields null, which callers turn into BAD_PAYLOAD.
        if (json == null || json.length() > 8192) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
