package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.network.MessageProfileAck;
import com.dalmedex.network.MessageProfilePatch;
import com.dalmedex.network.MessageTunerOpen;
import com.dalmedex.network.MessageTunerState;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileAuthority;
import com.dalmedex.profile.ProfileResolver;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Per-open controller for the Pokémon Tuner. Keeps the server-committed baseline
 * ({@code serverBase}/{@code serverProfile}) and runs the single-in-flight save loop;
 * the patch {@code requestId} is internal.
 */
public final class TunerSession {

    /** Idle window before an edit burst is submitted. */
    public static final long DEBOUNCE_MS = 800L;
    private static final long ACK_TIMEOUT_MS = 6000L;
    private static final long OPEN_TIMEOUT_MS = 6000L;

    /** Save-status transitions. */
    public enum Save { IDLE, DIRTY, SENDING, SAVED, ERROR }

    /**
     * One counter feeds both open and patch request ids, so an ack id never matches an open id. It
     * starts at 1, so the -1 "nothing in flight" sentinel is never issued.
     */
    private static int nextRequestId = 1;
    /** The foreground session, or {@code null}. */
    private static TunerSession active;
    /** Sessions that are no longer active but still awaiting an ack, so their preview is
     *  released only once the in-progress save settles or times out. */
    private static final List<TunerSession> closing = new ArrayList<>();

    private final int entityId;
    private final String speciesId;
    private final int openRequestId;
    private final long openedAt = now();

    private boolean ready;
    private boolean failedOpen;
    private boolean isOp;
    private boolean canEdit;
    private ProfileAuthority.Status openStatus = ProfileAuthority.Status.OK_INDIVIDUAL;

    private SpeciesFlightConfig serverBase;
    private IndividualProfile serverProfile = IndividualProfile.empty();

    private Save save = Save.IDLE;
    private String errorKey = "";
    private String rejectedNote = "";

    /**
     * Request id of the one outstanding patch, or -1. find() matches acks against this, so
     * resetting it stops this session from claiming a later ack for that id.
     */
    private int inFlight = -1;
    private long sentAt;

    /**
     * A single pending slot: a newer submit replaces any queued payload. Each payload is a full
     * diff against the committed base, so only the latest one matters.
     */
    private boolean hasPending;
    private String pendingJson = "";
    private boolean pendingGlobal;
    private boolean pendingEnableAll;

    private boolean closed;
    private long closedAt;

    private TunerSession(final PokemonEntity pokemon) {
        this.entityId = pokemon.m_19879_();
        this.speciesId = FlightLifecycle.speciesId(pokemon);
        this.openRequestId = nextRequestId++;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Opens a session for {@code pokemon} and requests the server snapshot. */
    public static TunerSession open(final PokemonEntity pokemon) {
        final TunerSession session = new TunerSession(pokemon);
        // The newest open becomes active, so onState ignores snapshots answering any earlier
        // openRequestId.
        active = session;
        PRNetwork.sendToServer(new MessageTunerOpen(session.openRequestId, session.entityId));
        return session;
    }

    /**
     * Detaches the session from the screen and clears its local preview. If a patch is in
     * flight or pending, the session keeps awaiting the ack instead of releasing right away.
     */
    public void close() {
        // Idempotent; a second call would add the session to the closing list twice.
        if (closed) {
            return;
        }
        closed = true;
        closedAt = now();
        if (active == this) {
            active = null;
        }
        // The preview is kept while a save is outstanding, so the mount keeps showing the edits
        // until the ack settles them.
        if (inFlight < 0 && !hasPending) {
            releasePreview();
        } else {
            closing.add(this);
        }
    }

    private void releasePreview() {
        ProfileResolver.setPreview(entityId, null);
    }

    /** {@code true} once the open snapshot arrived and fields may be read. */
    public boolean isReady() {
        return ready;
    }

    public boolean isOp() {
        // Before the snapshot arrives, answer from the local player's own level-2 check; with no
        // player this is false.
        return ready ? isOp : (Minecraft.m_91087_().f_91074_ != null
                && Minecraft.m_91087_().f_91074_.m_20310_(2));
    }

    /** {@code true} until the snapshot arrives, then whether the server allows tuner edits. */
    public boolean canEdit() {
        // Optimistic until the snapshot arrives; submit() still refuses while not ready.
        return !ready || canEdit;
    }

    public ProfileAuthority.Status openStatus() {
        return openStatus;
    }

    public Save saveState() {
        return save;
    }

    /** Server-committed base (preview-free) defensive copy, for GUI working-copy seeding. */
    public SpeciesFlightConfig baseCopy() {
        // Before the snapshot has a base, seed from the resolver's species base instead.
        final SpeciesFlightConfig src = serverBase != null
                ? serverBase : ProfileResolver.speciesBase(speciesId, true);
        // The JSON round-trip yields an independent copy, so GUI edits never mutate serverBase.
        final SpeciesFlightConfig copy = DalmeDexConfig.gson().fromJson(
                DalmeDexConfig.gson().toJson(src), SpeciesFlightConfig.class);
        MountProfile.normalize(copy);
        return copy;
    }

    public IndividualProfile serverProfile() {
        return serverProfile;
    }

    /**
     * Builds a patch payload for {@code working} against the committed base, at the OP tier
     * when the caller is OP. Changed keys are sent as "set"; committed keys missing from the
     * diff are reported as removals, except those above the caller's tier.
     */
    public String buildPatchJson(final SpeciesFlightConfig working) {
        // isOp() may still be the local fallback here if the snapshot hasn't arrived.
        final IndividualProfile desired = IndividualProfile.diff(baseCopy(), working, isOp());

        final JsonObject set = desired.overridesView();
        final JsonArray remove = new JsonArray();
        // A committed key absent from the new diff means the user reverted it, so it becomes a
        // removal.
        for (final String key : serverProfile.overridesView().keySet()) {
            if (set.has(key)) {
                continue;
            }
            final IndividualProfile.Tier tier = IndividualProfile.tierOf(key);
            // Only un-set keys at the caller's tier (or below).
            if (tier == null || (tier == IndividualProfile.Tier.OP && !isOp())) {
                continue;
            }
            remove.add(key);
        }

        final JsonObject root = new JsonObject();
        root.addProperty("mode", IndividualProfile.PatchMode.PATCH.name());
        root.add("set", set);
        root.add("remove", remove);
        return root.toString();
    }

    /**
     * Builds a full global working profile: the complete diff from the committed base to
     * {@code working}, at the OP tier.
     */
    public String buildGlobalJson(final SpeciesFlightConfig working) {
        // The global scope always diffs at the OP tier, whatever the caller's own tier.
        return IndividualProfile.diff(baseCopy(), working, true).toJson();
    }

    public void markDirty() {
        // While SENDING, the state is left alone; the ack picks DIRTY or SAVED from hasPending.
        if (save != Save.SENDING) {
            save = Save.DIRTY;
        }
    }

    /**
     * Stages a new edit and sends it, or queues it behind the in-flight patch. Returns
     * {@code false} and stages nothing when the snapshot isn't ready or editing is denied.
     */
    public boolean submit(final String patchJson, final boolean globalScope,
            final boolean enableGlobal) {
        if (!ready || !canEdit) {
            return false;
        }
        this.pendingJson = patchJson;
        this.pendingGlobal = globalScope;
        this.pendingEnableAll = enableGlobal;
        this.hasPending = true;
        pump();
        return true;
    }

    /** Resets (clears) the individual profile by sending a reset payload with no edits. */
    public boolean reset() {
        final JsonObject root = new JsonObject();
        root.addProperty("mode", IndividualProfile.PatchMode.RESET.name());
        // A reset goes through the same single-in-flight queue, always in individual scope.
        return submit(root.toString(), false, false);
    }

    private void pump() {
        // At most one patch is outstanding; later edits wait in the pending slot until the ack.
        if (inFlight >= 0 || !hasPending) {
            return;
        }
        final int id = nextRequestId++;
        inFlight = id;
        sentAt = now();
        // The slot is cleared before sending, so a submit during the flight queues a fresh edit.
        hasPending = false;
        save = Save.SENDING;
        PRNetwork.sendToServer(new MessageProfilePatch(id, entityId, pendingGlobal,
                pendingEnableAll, pendingJson));
    }

    /** Handles an open snapshot; only the active matching session adopts it. */
    public static void onState(final MessageTunerState msg) {
        final TunerSession s = (active != null && active.openRequestId == msg.requestId())
                ? active : null;
        if (s == null) {
            return; // late/unmatched snapshot
        }
        final ProfileAuthority.Status status = msg.statusEnum();
        s.openStatus = status;
        // NOT_FOUND leaves ready false and latches failedOpen, so submit() refuses and the open
        // timeout can't fire.
        if (status == ProfileAuthority.Status.NOT_FOUND) {
            s.failedOpen = true;
            s.errorKey = MessageProfilePatch.failureKey(status);
            s.save = Save.ERROR;
            return;
        }
        s.isOp = msg.isOp();
        s.canEdit = msg.canEdit();
        // On a parse failure serverBase stays as it was (null at first), and baseCopy() falls back
        // to the species base.
        try {
            final SpeciesFlightConfig base = DalmeDexConfig.gson()
                    .fromJson(msg.baseJson(), SpeciesFlightConfig.class);
            if (base != null) {
                MountProfile.normalize(base);
                s.serverBase = base;
                // Mirror the server base into ProfileResolver only when connected to a
                // remote server, not in singleplayer.
                final Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null && !mc.m_91090_()) {
                    ProfileResolver.acceptServerBase(msg.speciesId(), base);
                }
            }
        } catch (final RuntimeException ignored) {
            // bad base is cosmetic fallback; the profile still applies
        }
        final IndividualProfile profile = IndividualProfile.fromJson(msg.profileJson(), msg.revision());
        // A missing or unparsable profile is treated as having no overrides.
        s.serverProfile = profile != null ? profile : IndividualProfile.empty();
        ProfileResolver.replaceClientProfile(s.entityId, s.serverProfile);
        s.ready = true;
        // A denied session keeps its state, but errorKey feeds the readonly branch of
        // statusLine().
        if (s.canEdit) {
            s.save = Save.IDLE;
        } else {
            // Denied tuner: surface the localized rejection reason, not a generic readonly label.
            s.errorKey = MessageProfilePatch.failureKey(status);
        }
    }

    /** Handles a save acknowledgement. */
    public static void onAck(final MessageProfileAck msg) {
        // This may be null when the session already timed out or was reaped. An OK ack still
        // updates the resolver below.
        final TunerSession s = find(msg.requestId());
        final ProfileAuthority.Status status = msg.statusEnum();
        final boolean ok = status == ProfileAuthority.Status.OK_INDIVIDUAL
                || status == ProfileAuthority.Status.OK_GLOBAL;
        if (ok) {
            // Adopt the canonical profile even when no session owns this request.
            final IndividualProfile profile = IndividualProfile.fromJson(msg.profileJson(), msg.revision());
            final IndividualProfile canonical = profile != null ? profile : IndividualProfile.empty();
            ProfileResolver.acceptClientProfile(msg.entityId(), canonical);
            if (s != null) {
                s.serverProfile = canonical;
                s.rejectedNote = msg.rejectedCsv();
            }
        }
        if (s == null) {
            return;
        }
        // Cleared before pump() so a queued edit can go out at once.
        s.inFlight = -1;
        if (ok) {
            s.errorKey = "";
            // With a queued edit, pump() immediately moves the state on to SENDING.
            s.save = s.hasPending ? Save.DIRTY : Save.SAVED;
            s.pump();
            // A closed session releases only once nothing is queued or in flight.
            if (s.closed && !s.hasPending && s.inFlight < 0) {
                closing.remove(s);
                s.releasePreview();
            }
        } else {
            s.save = Save.ERROR;
            s.errorKey = MessageProfilePatch.failureKey(status);
            // Do not send a queued patch behind an error; discard the stale queued edits.
            s.hasPending = false;
            if (s.closed) {
                // Closed with unsaved work: show the final failure reason.
                final LocalPlayer ply = Minecraft.m_91087_().f_91074_;
                if (ply != null) {
                    ply.m_5661_(Component.m_237115_(s.errorKey), true);
                }
                closing.remove(s);
                s.releasePreview();
            }
        }
    }

    /** Locates the session that owns an outstanding patch request id (active or closing). */
    private static TunerSession find(final int requestId) {
        // Matches only the current in-flight id, so a session whose ack timed out no longer claims
        // it.
        if (active != null && active.inFlight == requestId) {
            return active;
        }
        for (final TunerSession s : closing) {
            if (s.inFlight == requestId) {
                return s;
            }
        }
        return null;
    }

    /** Client-tick: times out dead snapshots and acks, reaps stale closers. */
    public static void clientTick() {
        final long t = now();
        if (active != null) {
            active.tickTimeouts(t);
        }
        if (!closing.isEmpty()) {
            // Iterates a copy because tickTimeouts() and the reaping below both remove from
            // closing.
            for (final TunerSession s : new ArrayList<>(closing)) {
                s.tickTimeouts(t);
                // A closer whose ack never arrives must still release its preview so the mount
                // doesn't render a stale tuner profile indefinitely.
                if (t - s.closedAt > ACK_TIMEOUT_MS + 2000L) {
                    closing.remove(s);
                    s.releasePreview();
                }
            }
        }
    }

    private void tickTimeouts(final long t) {
        // Open timeout of 6000 ms; failedOpen latches so this fires once.
        if (!ready && !failedOpen && t - openedAt > OPEN_TIMEOUT_MS) {
            failedOpen = true;
            save = Save.ERROR;
            errorKey = "message.dalmedex.profile_no_reply";
        }
        // After this, a late ack finds no session but, if OK, still updates the resolver in onAck.
        if (inFlight >= 0 && t - sentAt > ACK_TIMEOUT_MS) {
            inFlight = -1;
            save = Save.ERROR;
            errorKey = "message.dalmedex.profile_no_reply";
            if (closed) {
                closing.remove(this);
                releasePreview();
            }
        }
    }

    /** Human status line for the tuner panel, incl. any rejected experimental fields. */
    public Component statusLine() {
        // Order matters: connecting first, then read-only, and only then the save state.
        if (!ready && !failedOpen) {
            return Component.m_237115_("gui.dalmedex.tuner.status.connecting")
                    .m_130940_(ChatFormatting.GRAY);
        }
        if (ready && !canEdit) {
            return Component.m_237110_("gui.dalmedex.tuner.status.readonly",
                    Component.m_237115_(errorKey.isEmpty() ? "message.dalmedex.profile_bad_payload" : errorKey))
                    .m_130940_(ChatFormatting.RED);
        }
        MutableComponent line = switch (save) {
            case DIRTY -> Component.m_237115_("gui.dalmedex.tuner.status.dirty")
                    .m_130940_(ChatFormatting.YELLOW);
            case SENDING -> Component.m_237115_("gui.dalmedex.tuner.status.sending")
                    .m_130940_(ChatFormatting.YELLOW);
            case SAVED -> Component.m_237110_("gui.dalmedex.tuner.status.saved", serverProfile.revision())
                    .m_130940_(ChatFormatting.GREEN);
            case ERROR -> Component.m_237115_(errorKey.isEmpty()
                    ? "message.dalmedex.profile_bad_payload" : errorKey)
                    .m_130940_(ChatFormatting.RED);
            // IDLE shows an empty line.
            default -> Component.m_237119_();
        };
        // Rejected fields are shown only alongside a successful save.
        if (save == Save.SAVED && !rejectedNote.isEmpty()) {
            line = line.m_7220_(Component.m_237113_("  "))
                    .m_7220_(Component.m_237110_("message.dalmedex.profile_fields_rejected", rejectedNote)
                            .m_130940_(ChatFormatting.GOLD));
        }
        return line;
    }
}
