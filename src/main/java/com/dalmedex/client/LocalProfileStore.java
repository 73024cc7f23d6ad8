/*
 * Keeps a client-side copy of each Pokemon's individual profile, keyed by UUID, in a JSON file in
 * the config directory, and offers to send it back when the server has none. The map is loaded
 * lazily by ensureLoaded, and both remember and the prompt's answer write it back through save.
 * onServerHasNoProfile follows the stored decision: it skips, uploads directly, or opens a
 * confirmation screen whose answer becomes the stored decision. upload wraps the JSON in an
 * UPLOAD_IF_EMPTY patch message for the server. pendingPrompt is session-only and is emptied by
 * clearSessionState.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.MessageProfilePatch;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.IndividualProfile;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalProfileStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex/LocalProfileStore");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Stored profile JSON plus the user's answer, which is null when not asked yet or otherwise
     * "upload" or "skip"; Gson fills both fields by name.
     */
    private static final class Entry {
        String json;
        String decision;
    }

    /**
     * Null until first use; every access goes through methods locked on the class.
     */
    private static Map<UUID, Entry> entries;

    /**
     * UUIDs whose confirmation screen has been scheduled and not yet answered; it is never written
     * to disk.
     */
    private static final Set<UUID> pendingPrompt = new HashSet<>();

    private LocalProfileStore() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("dalmedex_individual.json");
    }

    private static synchronized void ensureLoaded() {
        if (entries != null) {
            return;
        }
        // The map is assigned before reading, so a missing or unreadable file leaves an empty map
        // and the read is not retried.
        entries = new HashMap<>();
        Path path = file();
        if (!Files.exists(path)) {
            return;
        }
        try {
            String text = Files.readString(path);
            Type type = new TypeToken<Map<UUID, Entry>>() {
            }.getType();
            Map<UUID, Entry> read = GSON.fromJson(text, type);
            // Gson yields null for empty file text, which leaves the map empty.
            if (read != null) {
                entries.putAll(read);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("No se pudo leer {}; se empieza sin copia local de perfiles.", path, e);
        }
    }

    private static synchronized void save() {
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            // The whole map is rewritten on every change; if writing fails, the change stays in
            // memory and goes out with the next successful save.
            Files.writeString(path, GSON.toJson(entries));
        } catch (IOException e) {
            LOGGER.error("No se pudo guardar {}; el cambio solo vive en memoria hasta el proximo intento.", file(), e);
        }
    }

    public static synchronized void remember(UUID pokemonUuid, IndividualProfile profile) {
        ensureLoaded();
        // Only the JSON is replaced, so an earlier upload or skip answer survives a profile
        // update.
        Entry e = entries.computeIfAbsent(pokemonUuid, k -> new Entry());
        e.json = profile.toJson();
        save();
    }

    public static synchronized void onServerHasNoProfile(PokemonEntity pokemon, UUID pokemonUuid) {
        ensureLoaded();
        Entry e = entries.get(pokemonUuid);
        // No entry, no JSON, or an empty object means there is nothing worth offering.
        if (e == null || e.json == null || e.json.equals("{}")) {
            return;
        }
        if ("skip".equals(e.decision)) {
            return;
        }
        if ("upload".equals(e.decision)) {
            upload(pokemon, e.json);
            return;
        }
        // Only one confirmation screen per Pokemon at a time
        if (!pendingPrompt.add(pokemonUuid)) {
            return;
        }
        prompt(pokemon, pokemonUuid, e.json);
    }

    private static void prompt(PokemonEntity pokemon, UUID pokemonUuid, String json) {
        String species = FlightLifecycle.speciesId(pokemon);
        Minecraft mc = Minecraft.m_91087_();
        // The screen is opened inside mc.execute; the answer callback locks the class because it
        // touches the same map and set as the synchronized methods.
        mc.execute(() -> mc.m_91152_(new ConfirmScreen(
                yes -> {
                    synchronized (LocalProfileStore.class) {
                        // Cleared before saving the decision, so later reports follow the stored
                        // answer instead of prompting again.
                        pendingPrompt.remove(pokemonUuid);
                        Entry e = entries.get(pokemonUuid);
                        if (e != null) {
                            e.decision = yes ? "upload" : "skip";
                            save();
                        }
                    }
                    if (yes) {
                        // Sends the JSON captured when the prompt was built, not any newer copy
                        // stored meanwhile.
                        upload(pokemon, json);
                    }
                    mc.m_91152_(null);
                },
                Component.m_237115_("gui.dalmedex.upload_profile.title"),
                Component.m_237110_("gui.dalmedex.upload_profile.message", new Object[]{species}))));
    }

    /**
     * If the stored text does not parse as a JSON object, the exception is logged and nothing is
     * sent.
     */
    private static void upload(PokemonEntity pokemon, String json) {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("mode", IndividualProfile.PatchMode.UPLOAD_IF_EMPTY.name());
            root.add("set", JsonParser.parseString(json).getAsJsonObject());
            PRNetwork.sendToServer(new MessageProfilePatch(0, pokemon.m_19879_(), false, false, root.toString()));
        } catch (RuntimeException e) {
            LOGGER.warn("Copia local ilegible; no se sube.", e);
        }
    }

    /**
     * Only the prompt bookkeeping is reset; loaded entries and saved decisions stay.
     */
    public static synchronized void clearSessionState() {
        pendingPrompt.clear();
    }
}
