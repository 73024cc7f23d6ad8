/*
 * Turns the local player's key and movement input into ride messages for the server and mirrors it
 * into the mount's FlightData. tick runs each client tick and handles the camera and roll toggles
 * first. Then, only for the pilot of a mounted Pokemon, it works out jump charging, landing,
 * takeoff and sprint edges, and sends a MessageRideInput when something changed or every tenth
 * player tick. Static last* fields hold the previous tick's input for edge detection, and
 * resetIfNeeded clears them when riding stops. tickPickup, tickCarry and tryDismount handle
 * pickup, carry and dismount requests on their own.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.platform.InputConstants;
import com.dalmedex.ClientToggles;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.MountAbility;
import com.dalmedex.config.MountEnvironment;
import com.dalmedex.config.MountProfile;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.flight.RiderInputFreeze;
import com.dalmedex.network.MessageCarryRequest;
import com.dalmedex.network.MessageCatchMe;
import com.dalmedex.network.MessageRideInput;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.ProfileResolver;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.lwjgl.glfw.GLFW;

public final class RideInputHandler {

    public static final KeyMapping ASCEND = new KeyMapping("key.dalmedex.ascend",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, "key.categories.dalmedex");

    public static final KeyMapping DESCEND = new KeyMapping("key.dalmedex.descend",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.dalmedex");

    public static final KeyMapping ACCELERATE = new KeyMapping("key.dalmedex.accelerate",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.dalmedex");

    public static final KeyMapping TOGGLE_ROLL = new KeyMapping("key.dalmedex.toggle_roll",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.dalmedex");
    /** Toggles the camera rotate mode through {@link LeawindBridge}. */
    public static final KeyMapping TOGGLE_CAMERA_MODE = new KeyMapping("key.dalmedex.toggle_camera_mode",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.dalmedex");

    /** Pickup key; only acts while sneaking. */
    public static final KeyMapping PICKUP = new KeyMapping("key.dalmedex.pickup",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.dalmedex");

    /** Sends a carry request while riding a mounted Pokemon. */
    public static final KeyMapping CARRY = new KeyMapping("key.dalmedex.carry",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.dalmedex");

    /**
     * Previous-tick input for edge detection; wasRiding marks that the pilot branch ran, so
     * resetIfNeeded clears these fields once after riding ends.
     */
    private static boolean lastGoingUp;
    private static boolean lastGoingDown;
    private static boolean lastAccelerating;
    private static boolean wasRiding;
    private static float lastForward;
    private static float lastStrafe;

    private RideInputHandler() {}

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;

        // Each loop runs once per queued press, so presses are drained even without a player;
        // messages are shown only when a player exists.
        while (TOGGLE_CAMERA_MODE.m_90859_()) {
            net.minecraft.network.chat.Component modeMsg = LeawindBridge.toggleRotateMode();
            if (player != null && modeMsg != null) player.m_5661_(modeMsg, true);
        }
        while (TOGGLE_ROLL.m_90859_()) {
            boolean enabled = ClientToggles.toggleBarrelRoll();
            if (player != null) {
                player.m_5661_(Component.m_237115_(enabled
                        ? "message.dalmedex.roll_on" : "message.dalmedex.roll_off"), true);
            }
        }

        // Because && binds tighter than ||, this returns when there is no player, or when a screen
        // is open and the player was not already riding; an ongoing ride keeps processing input
        // under a screen.
        if (player == null || mc.f_91080_ != null && !wasRiding) return;
        Entity vehicle = player.m_20202_();
        if (!(vehicle instanceof PokemonEntity pokemon)) { resetIfNeeded(); return; }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) { resetIfNeeded(); return; }

        // Only the pilot (first passenger) sends controls.
        boolean isPilot = !pokemon.m_20197_().isEmpty() && pokemon.m_20197_().get(0) == player;
        if (!isPilot) {
            resetIfNeeded();
            return;
        }
        wasRiding = true;

        // While frozen, the ascend, descend and accelerate keys read as released, and movement
        // below is forced to zero.
        boolean frozen = RiderInputFreeze.active();
        boolean goingUp = !frozen && ASCEND.m_90857_();
        boolean goingDown = !frozen && DESCEND.m_90857_();
        boolean accelerating = !frozen && ACCELERATE.m_90857_();
        MessageRideInput.Action action = MessageRideInput.Action.NONE;
        // Resolve this species' effective profile.
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        MountProfile profile = cfg.profile();
        boolean onGround = pokemon.m_20096_();
        // In water but not submerged.
        boolean atSurface = pokemon.m_20069_() && !pokemon.m_5842_();
        // True only on the tick the ascend key goes down.
        boolean justPressedUp = goingUp && !lastGoingUp;

        // Grounded jump input: high jumpers without flight charge while held and jump on release.
        if (!data.flying && !data.takeoff && onGround && !pokemon.m_20069_()) {
            if (profile.has(MountAbility.HIGH_JUMP) && !profile.has(MountAbility.FLY)) {
                if (goingUp) {
                    // Charge grows by 1/highJumpChargeTicks per held tick and is capped at 1; e.g.
                    // 20 ticks gives 0.05 per tick. Math.max keeps a zero or negative setting from
                    // dividing by zero.
                    data.jumpCharge = Math.min(1f, data.jumpCharge
                            + 1f / Math.max(1, cfg.highJumpChargeTicks));
                } else if (lastGoingUp && data.jumpCharge > 0f) {
                    // A release is held last tick and not now; the charge moves into
                    // pendingJumpCharge and resets to 0.
                    data.pendingGroundJump = true;
                    data.pendingJumpCharge = data.jumpCharge;
                    data.jumpCharge = 0f;
                }
            } else if (justPressedUp && profile.has(MountAbility.JUMP)
                    && profile.has(MountEnvironment.LAND)) {
                // This branch is reached when the mount lacks HIGH_JUMP or can FLY, so a HIGH_JUMP
                // mount here jumps at full charge 1 without charging.
                data.pendingGroundJump = true;
                data.pendingJumpCharge = profile.has(MountAbility.HIGH_JUMP) ? 1f : 0f;
            }
        } else if (!onGround) {
            // Leaving the ground clears any partial charge.
            data.jumpCharge = 0f;
        }

        // Descending, or moving forward while looking down, lands a flying mount once it touches ground.
        boolean forwardLookingDown = !frozen && player.f_20902_ > 0.01F && player.m_146909_() > 0.0F;
        // markLanded updates the local FlightData right away, and the LAND_REQUEST then tells the
        // server.
        if ((goingDown || forwardLookingDown) && (data.flying || data.takeoff) && pokemon.m_20096_()) {
            FlightLifecycle.markLanded(pokemon, data);
            action = MessageRideInput.Action.LAND_REQUEST;
        } else if (justPressedUp && !data.flying && !data.takeoff
                && profile.has(MountAbility.FLY)
                && (atSurface
                || (!onGround && !pokemon.m_20069_()) // airborne
                || (onGround && !profile.has(MountEnvironment.LAND)))) {
            // Takeoff needs a fresh ascend press and FLY, plus one of: resting at the water
            // surface, airborne out of water, or on ground without the LAND environment; a
            // land-capable flyer on ground goes through the jump branch instead.
            action = MessageRideInput.Action.TAKEOFF_REQUEST;
        } else if (accelerating && !lastAccelerating) {
            // Edge-triggered so holding the key does not resend every tick.
            action = MessageRideInput.Action.ACCELERATE;
        } else if (!accelerating && lastAccelerating) {
            // Only one action goes out per tick, in priority order: land, takeoff, sprint start,
            // sprint stop.
            action = MessageRideInput.Action.STOP_ACCELERATE;
        }

        // Movement input forwarded to the server.
        float forward = frozen ? 0f : player.f_20902_;
        float strafe = frozen ? 0f : player.f_20900_;
        // Changes of 0.01 or less do not count, so tiny analog drift alone does not trigger a
        // send.
        boolean movementChanged = Math.abs(forward - lastForward) > 0.01f
                || Math.abs(strafe - lastStrafe) > 0.01f;

        boolean changed = goingUp != lastGoingUp || goingDown != lastGoingDown
                || action != MessageRideInput.Action.NONE || movementChanged;

        // Mirror the input locally.
        data.goingUp = goingUp;
        data.goingDown = goingDown;
        // The mirrored accelerating flag is cleared while stamina is exhausted, but
        // lastAccelerating keeps the raw key state for edge detection.
        data.accelerating = accelerating && !data.staminaExhausted;
        data.riderForward = forward;
        data.riderStrafe = strafe;

        // While input is steady, the state is still resent whenever the player tick count is a
        // multiple of 10, e.g. ticks 0, 10 and 20.
        if (changed || player.f_19797_ % 10 == 0) {
            PRNetwork.sendToServer(new MessageRideInput(goingUp, goingDown, action, forward, strafe));
        }
        lastGoingUp = goingUp;
        lastGoingDown = goingDown;
        // A takeoff or landing takes this tick's action, so a sprint edge is sent on the next one.
        if (action != MessageRideInput.Action.TAKEOFF_REQUEST
                && action != MessageRideInput.Action.LAND_REQUEST) lastAccelerating = accelerating;
        lastForward = forward;
        lastStrafe = strafe;
    }

    /**
     * Sends a catch request with the selected party Pokemon when the pickup key is
     * pressed while sneaking and no screen is open.
     */
    public static void tickPickup() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The sneak state is read once before the loop; presses are consumed even when ignored, so
        // they do not fire later.
        boolean sneaking = mc.f_91066_.f_92090_.m_90857_();
        while (PICKUP.m_90859_()) {
            if (player == null || mc.f_91080_ != null || !sneaking) continue;
            // selectedPartyPokemon may return null, and that value is sent as is.
            PRNetwork.sendToServer(new MessageCatchMe(selectedPartyPokemon(), false));
            // Drain pending presses of the other vanilla binding so it does not also fire.
            while (mc.f_91066_.f_92093_.m_90859_()) {}
        }
    }

    /** UUID of the Pokemon in the selected client party slot, or null. */
    public static UUID selectedPartyPokemon() {
        try {
            ClientStorageManager storage = CobblemonClient.INSTANCE.getStorage();
            int slot = storage.getSelectedSlot();
            if (slot < 0) return null;
            // Any exception from the storage or party lookup is caught below and turned into null.
            Pokemon mon = storage.getMyParty().get(slot);
            return mon != null ? mon.getUuid() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Sends a carry request for each carry key press while riding a mounted Pokemon. */
    public static void tickCarry() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        while (CARRY.m_90859_()) {
            // Presses made with no player, with a screen open or while not riding a mounted
            // Pokemon are consumed and dropped.
            if (player == null || mc.f_91080_ != null) continue;
            if (!(player.m_20202_() instanceof PokemonEntity pokemon)) continue;
            FlightData fd = FlightDataProvider.getOrNull(pokemon);
            if (fd != null && fd.mounted) PRNetwork.sendToServer(new MessageCarryRequest());
        }
    }

    /**
     * Requests a dismount while sneaking on a mounted Pokemon.
     * Returns true when the request was sent.
     */
    public static boolean tryDismount() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null) return false;
        if (!mc.f_91066_.f_92090_.m_90857_()) return false;
        if (!(player.m_20202_() instanceof PokemonEntity pokemon)) return false;
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) return false;
        // The dismount message reuses the data's ascend and descend flags and the last sent
        // movement, so it carries the current input along with the request.
        PRNetwork.sendToServer(new MessageRideInput(data.goingUp, data.goingDown,
                MessageRideInput.Action.DISMOUNT_REQUEST, lastForward, lastStrafe));
        return true;
    }

    /**
     * Clears state only on the first call after riding; later calls while not riding do nothing.
     */
    private static void resetIfNeeded() {
        if (wasRiding) {
            // Reset edge-detection so a stale key state is not misread on next mount.
            wasRiding = false;
            lastGoingUp = false;
            lastGoingDown = false;
            lastAccelerating = false;
            lastForward = 0f;
            lastStrafe = 0f;
        }
    }
}
