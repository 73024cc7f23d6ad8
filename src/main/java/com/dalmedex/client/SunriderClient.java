package com.dalmedex.client;

import com.dalmedex.network.MessageCatchMe;
import com.dalmedex.network.MessageRosterEdit;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.rod.RiderRoster;
import com.dalmedex.rod.SunriderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

/**
 * Client-side Sunrider state + gestures. Owns nothing authoritative —
 * the roster is a mirror of the snapshots the server sends, and every
 * mutation here is a request to the server.
 *
 * <p>The selected slot is UI-local and is dropped when a new snapshot no
 * longer has an entry in that slot. */
public final class SunriderClient {
    private SunriderClient() {}

    /**
     * Empty until the first snapshot arrives.
     */
    private static List<RiderRoster.Entry> roster = Collections.emptyList();
    /**
     * Default matches the upper clamp in acceptRoster.
     */
    private static int size = RiderRoster.MAX_SLOTS;
    /**
     * -1 means no slot is remembered.
     */
    private static int selectedSlot = -1;
    /** Bumped on every accepted snapshot and on clear. */
    private static int revision = 0;

    public static List<RiderRoster.Entry> roster() { return roster; }
    public static int size() { return size; }
    public static int revision() { return revision; }
    public static int selectedSlot() { return selectedSlot; }

    /**
     * Matches on the entry's slot field, not its list index. Returns the first match, or null.
     */
    public static RiderRoster.Entry inSlot(int index) {
        for (RiderRoster.Entry entry : roster) {
            if (entry.slot() == index) return entry;
        }
        return null;
    }

    /** Applies a full server snapshot; the size is clamped to 1..16. */
    public static void acceptRoster(int newSize, List<RiderRoster.Entry> entries) {
        // A size of 0 becomes 1, and 40 becomes 16.
        size = Math.max(1, Math.min(RiderRoster.MAX_SLOTS, newSize));
        // Copies and wraps the list, so later changes to the sender's list do not reach the mirror
        // and callers of roster() cannot change it.
        roster = Collections.unmodifiableList(new ArrayList<>(entries));
        revision++;
        // A remembered slot that is empty in the new snapshot is forgotten.
        if (selectedSlot >= 0 && inSlot(selectedSlot) == null) selectedSlot = -1;
    }

    /** Requests a fresh snapshot and opens the wheel screen. */
    public static void openWheel() {
        // The screen opens without waiting for the reply, so it first shows the existing mirror.
        PRNetwork.sendToServer(new MessageRosterEdit(MessageRosterEdit.Action.REQUEST, null));
        Minecraft.m_91087_().m_91152_(new SunriderWheelScreen());
    }

    /** Item-use gesture: with no screen open, the main hand, the Use key held
     * and a Sunrider rod in the main hand, opens the wheel. Returns true when
     * the wheel was opened. */
    public static boolean tryOpenWheelFromUse(InteractionHand hand) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Only the main hand, and only with no screen open.
        if (player == null || mc.f_91080_ != null || hand != InteractionHand.MAIN_HAND) {
            return false;
        }
        if (!mc.f_91066_.f_92090_.m_90857_()) return false;
        if (!SunriderItem.isRod(player.m_21205_())) return false;
        openWheel();
        return true;
    }

    /**
     * Calls a roster member and remembers its slot. Calling does not
     * mutate the roster.
     */
    public static void call(RiderRoster.Entry entry) {
        if (entry == null) return;
        selectedSlot = entry.slot();
        // The true flag marks a roster member. callSelected sends false for a party Pokémon.
        PRNetwork.sendToServer(new MessageCatchMe(entry.pokemon(), true));
    }

    /** Call-key gesture: the remembered roster member, else the selected
     * party Pokémon. */
    public static void callSelected() {
        // A remembered slot whose entry has gone falls through to the party Pokémon.
        RiderRoster.Entry entry = selectedSlot >= 0 ? inSlot(selectedSlot) : null;
        if (entry != null) {
            PRNetwork.sendToServer(new MessageCatchMe(entry.pokemon(), true));
        } else {
            UUID party = RideInputHandler.selectedPartyPokemon();
            PRNetwork.sendToServer(new MessageCatchMe(party, false));
        }
    }

    /** Requests removal of a roster member. */
    public static void remove(RiderRoster.Entry entry) {
        if (entry == null) return;
        PRNetwork.sendToServer(new MessageRosterEdit(MessageRosterEdit.Action.REMOVE, entry.pokemon()));
    }

    /**
     * Size is kept. The bumped revision lets views notice the emptied roster.
     */
    public static void clear() {
        roster = Collections.emptyList();
        selectedSlot = -1;
        revision++;
    }
}
