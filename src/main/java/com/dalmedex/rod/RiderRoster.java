/*
 * Keeps each player's roster as an NBT list of compound tags, one per Pokémon, holding slot, UUID,
 * species, nickname and aspect strings. Every public read goes through list, which re-parses the
 * stored tags on each call. Every change rebuilds the whole list and stores it back through write.
 * register picks a slot from a used-slot table, and refresh rewrites only when some snapshot
 * differs. find looks in the party and then the PC through Cobblemon storage, and turns any
 * failure into "not found".
 */
package com.dalmedex.rod;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.config.DalmeDexConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The Sunrider's roster: up to {@value #MAX_SLOTS} registered Pokémon, stored in the player's
 * persisted NBT ({@code PlayerPersisted}). Each entry is a snapshot — species, nickname, aspects —
 * that {@link #refresh} brings up to date from the live {@link Pokemon}.
 *
 * <p>Every Pokémon has a fixed slot.
 */
public final class RiderRoster {

    /**
     * Key of the roster list inside the PlayerPersisted compound.
     */
    public static final String NBT_KEY = "dalmedex_roster";
    /** Upper bound regardless of the config value. */
    public static final int MAX_SLOTS = 16;

    /** @param slot 0-based slot. */
    public record Entry(int slot, UUID pokemon, String species, String nickname, List<String> aspects) {}

    private RiderRoster() {}

    /**
     * Putting the fetched compound back under the same key ties the returned tag to the player's
     * persistent data, and write relies on that to store the roster.
     */
    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        return persisted;
    }

    /**
     * Returns entries in stored order, which is insertion order, not slot order. Duplicate UUIDs
     * or slots are not filtered out here.
     */
    public static List<Entry> list(Player player) {
        List<Entry> out = new ArrayList<>();
        // 10 = compound tags, 8 = string tags
        ListTag list = root(player).m_128437_(NBT_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (!t.m_128403_("id")) continue;
            int slot = t.m_128451_("slot");
            // Dropping out-of-range slots keeps register's used[e.slot()] within its
            // MAX_SLOTS-sized array.
            if (slot < 0 || slot >= MAX_SLOTS) continue;
            List<String> aspects = new ArrayList<>();
            ListTag a = t.m_128437_("aspects", 8);
            for (int j = 0; j < a.size(); j++) aspects.add(a.m_128778_(j));
            out.add(new Entry(slot, t.m_128342_("id"), t.m_128461_("species"), t.m_128461_("nick"), aspects));
        }
        return out;
    }

    /**
     * Replaces the stored list wholesale. A null species or nickname is stored as an empty string,
     * so list reads it back as "" rather than null.
     */
    private static void write(Player player, List<Entry> entries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("slot", e.slot());
            t.m_128362_("id", e.pokemon());
            t.m_128359_("species", e.species() == null ? "" : e.species());
            t.m_128359_("nick", e.nickname() == null ? "" : e.nickname());
            ListTag a = new ListTag();
            if (e.aspects() != null) for (String s : e.aspects()) a.add(StringTag.m_129297_(s));
            t.m_128365_("aspects", a);
            list.add(t);
        }
        root(player).m_128365_(NBT_KEY, list);
    }

    public static boolean contains(Player player, UUID pokemon) {
        for (Entry e : list(player)) if (e.pokemon().equals(pokemon)) return true;
        return false;
    }

    /**
     * If two entries share a slot, the first one stored wins. Returns null for an empty slot.
     */
    public static Entry inSlot(Player player, int slot) {
        for (Entry e : list(player)) if (e.slot() == slot) return e;
        return null;
    }

    public enum Result { ADDED, ALREADY, FULL, NOT_OWNER }

    /**
     * Register {@code pokemon} at the given slot, or, if {@code preferredSlot} is unusable, at the
     * first free even slot, then the first free odd one.
     */
    public static Result register(ServerPlayer player, Pokemon pokemon, int preferredSlot) {
        // Ownership is checked first, so a foreign Pokémon yields NOT_OWNER even if its UUID is
        // already on the roster.
        if (!pokemon.belongsTo(player)) return Result.NOT_OWNER;
        List<Entry> entries = list(player);
        for (Entry e : entries) if (e.pokemon().equals(pokemon.getUuid())) return Result.ALREADY;
        int size = DalmeDexConfig.sunriderRosterSize();
        boolean[] used = new boolean[MAX_SLOTS];
        for (Entry e : entries) used[e.slot()] = true;
        int slot = -1;
        // The preferred slot is used only when it is inside the configured size and free.
        // Otherwise free even slots are searched, then odd ones. Example with size 6 and slots 0
        // and 2 used: preferredSlot -1 scans 0, 2 and 4, giving 4. If 0, 2 and 4 were all used,
        // the odd pass would give 1.
        if (preferredSlot >= 0 && preferredSlot < size && !used[preferredSlot]) {
            slot = preferredSlot;
        } else {
            for (int i = 0; i < size && slot < 0; i += 2) if (!used[i]) slot = i;
            for (int i = 1; i < size && slot < 0; i += 2) if (!used[i]) slot = i;
        }
        // Entries left in slots at or above a smaller configured size still stay stored. They are
        // not counted as free.
        if (slot < 0) return Result.FULL;
        // The new entry is appended at the end, so list order records registration order.
        entries.add(snapshot(slot, pokemon));
        write(player, entries);
        return Result.ADDED;
    }

    /**
     * Removes every entry with that UUID, and writes only when at least one was removed.
     */
    public static boolean unregister(ServerPlayer player, UUID pokemon) {
        List<Entry> entries = list(player);
        boolean removed = entries.removeIf(e -> e.pokemon().equals(pokemon));
        if (removed) write(player, entries);
        return removed;
    }

    /** Re-snapshot every entry whose Pokémon can be found, so nicknames and aspects stay current. */
    public static void refresh(ServerPlayer player) {
        // The changed flag skips the NBT write when every re-snapshot equals its stored record,
        // aspects list included. Each entry keeps its old slot.
        List<Entry> entries = list(player);
        boolean changed = false;
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            Pokemon mon = find(player, e.pokemon());
            if (mon == null) {
                out.add(e); // not found — keep the last snapshot
                continue;
            }
            Entry snap = snapshot(e.slot(), mon);
            if (!snap.equals(e)) changed = true;
            out.add(snap);
        }
        if (changed) write(player, out);
    }

    /**
     * Failures reading the nickname or aspects fall back to empty values. Species and UUID are
     * read unguarded, so errors there propagate to the caller.
     */
    private static Entry snapshot(int slot, Pokemon mon) {
        String nick = "";
        try {
            if (mon.getNickname() != null) nick = mon.getNickname().getString();
        } catch (Throwable ignored) {}
        List<String> aspects = new ArrayList<>();
        try {
            aspects.addAll(mon.getAspects());
        } catch (Throwable ignored) {}
        return new Entry(slot, mon.getUuid(), mon.getSpecies().showdownId(), nick, aspects);
    }

    /** Find one of the player's Pokémon: party first, then PC. */
    public static Pokemon find(ServerPlayer player, UUID uuid) {
        Pokemon p = findInParty(player, uuid);
        return p != null ? p : findInPc(player, uuid);
    }

    public static Pokemon findInParty(ServerPlayer player, UUID uuid) {
        try {
            // Any exception during the scan is swallowed and reported as null, the same as a
            // Pokémon that is not present.
            for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (p != null && p.getUuid().equals(uuid)) return p;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    public static Pokemon findInPc(ServerPlayer player, UUID uuid) {
        try {
            for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(player.m_20148_())) {
                if (p != null && p.getUuid().equals(uuid)) return p;
            }
        } catch (Throwable ignored) {}
        return null;
    }
}
