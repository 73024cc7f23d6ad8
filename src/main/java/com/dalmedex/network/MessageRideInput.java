/*
 * Carries a mounted rider's controls to the server. The server stores them on the Pokemon's
 * FlightData and acts on the one-shot action. The handler runs on the server thread and ignores
 * the packet unless the sender rides a PokemonEntity they own whose flight data is marked mounted.
 * The vertical flags and stick axes are overwritten on every packet. The action drives takeoff,
 * acceleration, dismount or landing through FlightLifecycle. Flight state is synced to clients
 * only when the vertical flags or the accelerating flag actually change.
 */
package com.dalmedex.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.event.FlightLifecycle;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server mount-controller state.
 */
public record MessageRideInput(boolean goingUp, boolean goingDown, Action action,
                               float forward, float strafe) {

    public enum Action { NONE, TAKEOFF_REQUEST, ACCELERATE, STOP_ACCELERATE, DISMOUNT_REQUEST, LAND_REQUEST }

    public static void encode(MessageRideInput msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.goingUp());
        buf.writeBoolean(msg.goingDown());
        // A null action is sent as NONE, so the server-side switch always receives a value.
        buf.m_130068_(msg.action() != null ? msg.action() : Action.NONE);
        buf.writeFloat(msg.forward());
        buf.writeFloat(msg.strafe());
    }

    public static MessageRideInput decode(FriendlyByteBuf buf) {
        boolean up = buf.readBoolean();
        boolean down = buf.readBoolean();
        Action action = buf.m_130066_(Action.class);
        float forward = buf.readFloat();
        float strafe = buf.readFloat();
        return new MessageRideInput(up, down, action, forward, strafe);
    }

    public static void handle(MessageRideInput msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> handleOnServer(msg, ctx));
        ctx.setPacketHandled(true);
    }

    private static void handleOnServer(MessageRideInput msg, NetworkEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player == null) {
            return;
        }
        Entity vehicle = player.m_20202_();
        if (!(vehicle instanceof PokemonEntity pokemon)) {
            return;
        }
        // Only the owner controls the Pokemon; other riders' input is ignored.
        if (!pokemon.getPokemon().belongsTo(player)) {
            return;
        }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) {
            return;
        }

        // The flags are compared before they are overwritten. Changes to the forward or strafe
        // axes alone never count as a state change.
        boolean stateChanged = (data.goingUp != msg.goingUp()) || (data.goingDown != msg.goingDown());
        data.goingUp = msg.goingUp();
        data.goingDown = msg.goingDown();
        data.riderForward = deadzone(msg.forward());
        data.riderStrafe = deadzone(msg.strafe());

        switch (msg.action()) {
            case TAKEOFF_REQUEST -> FlightLifecycle.requestRiderTakeoff(pokemon, data, player);
            case ACCELERATE -> {
                // Acceleration cannot start while stamina is exhausted. Repeating ACCELERATE while
                // already accelerating causes no resync.
                if (!data.staminaExhausted && !data.accelerating) {
                    data.accelerating = true;
                    stateChanged = true;
                }
            }
            case STOP_ACCELERATE -> {
                if (data.accelerating) {
                    data.accelerating = false;
                    stateChanged = true;
                }
            }
            case DISMOUNT_REQUEST -> FlightLifecycle.dismountByRequest(pokemon, player);
            case LAND_REQUEST -> {
                if (data.flying || data.takeoff) {
                    FlightLifecycle.markLanded(pokemon, data);
                }
            }
            default -> { }
        }

        if (stateChanged) {
            PRNetwork.syncFlightState(pokemon);
        }
    }

    /**
     * Replaces NaN or infinity with 0, clamps to the range -1 to 1, then sets any magnitude of
     * 0.02 or less to 0. For example, 1.7 becomes 1.0, 0.015 becomes 0.0 and -0.5 stays -0.5.
     */
    private static float deadzone(float value) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        value = Math.max(-1.0F, Math.min(1.0F, value));
        return Math.abs(value) > 0.02F ? value : 0.0F;
    }
}
