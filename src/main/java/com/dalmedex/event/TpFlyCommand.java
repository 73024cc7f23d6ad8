/*
 * Registers /tpfly and /autofly from one builder that differs only in the cinematic flag, each
 * with a cancel literal and a destination argument. start checks the destination and applies a
 * per-player start cooldown. It then hands off to CinematicFlight or AutoFlightController,
 * refusing if the other kind of trip is active. A non-null Component return is the denial shown to
 * the player. cancel tries the cinematic trip first and falls back to the automatic one.
 * LAST_START entries are removed by forget, which CommonEvents calls on logout.
 */
package com.dalmedex.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.AutoFlightController;
import com.dalmedex.flight.CinematicFlight;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /tpfly and /autofly: fly to a destination (cinematic or automatic flight),
 * or cancel the active trip with the {@code cancel} subcommand.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TpFlyCommand {

    /**
     * Minimum gap between accepted start attempts per player. For example, a start at 1000 ms
     * blocks another until 1900 ms.
     */
    private static final long START_COOLDOWN_MS = 900L;
    /**
     * Time of the last start that passed the destination check, keyed by player UUID. Each entry
     * stays until forget removes it.
     */
    private static final Map<UUID, Long> LAST_START = new ConcurrentHashMap<>();

    private TpFlyCommand() {}

    public static void forget(UUID player) {
        LAST_START.remove(player);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(travelCommand("tpfly", true));
        dispatcher.register(travelCommand("autofly", false));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> travelCommand(String commandName, boolean cinematic) {
        return Commands.m_82127_(commandName)
                .then(Commands.m_82127_("cancel")
                        .executes(TpFlyCommand::cancel))
                .then(Commands.m_82129_("destino", Vec3Argument.m_120841_())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_230896_();
                            if (player == null) return 0;
                            Component denial = start(player,
                                    Vec3Argument.m_120844_(ctx, "destino"), cinematic);
                            if (denial != null) {
                                ctx.getSource().m_81352_(denial);
                                return 0;
                            }
                            return 1;
                        }));
    }

    public static Component start(ServerPlayer player, Vec3 destination, boolean cinematic) {
        // Only X and Z are checked: a NaN or infinite value, or a point outside the world border,
        // is rejected. This happens before the cooldown is read or written, so an invalid
        // destination costs no cooldown. Y is not checked here.
        if (!Double.isFinite(destination.f_82479_) || !Double.isFinite(destination.f_82481_)
                || !player.m_9236_().m_6857_().m_156093_(destination.f_82479_, destination.f_82481_)) {
            return Component.m_237115_("message.dalmedex.tpfly_unsafe_destination");
        }
        long now = System.currentTimeMillis();
        Long last = LAST_START.get(player.m_20148_());
        if (last != null && now - last < START_COOLDOWN_MS) {
            return Component.m_237115_("message.dalmedex.tpfly_already");
        }
        // The timestamp is stored before the enable and conflict checks, so even a start denied
        // below still begins the cooldown.
        LAST_START.put(player.m_20148_(), now);
        if (cinematic) {
            if (!DalmeDexConfig.tpFlyEnabled()) return Component.m_237115_("message.dalmedex.tpfly_disabled");
            // Cinematic and automatic trips exclude each other, and each branch checks the
            // controller of the other kind.
            if (AutoFlightController.isActive(player)) return Component.m_237115_("message.dalmedex.tpfly_already");
            // The controller's Component is passed straight back as the denial, with null meaning
            // the trip started.
            return CinematicFlight.start(player, destination);
        }
        if (CinematicFlight.isActive(player)) return Component.m_237115_("message.dalmedex.tpfly_already");
        return AutoFlightController.start(player, destination);
    }

    /**
     * Because of short-circuiting, the automatic trip is cancelled only when no cinematic trip
     * was. If neither had anything to cancel, the player gets tpfly_none and 0 is returned.
     */
    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) return 0;
        if (!CinematicFlight.cancel(player) && !AutoFlightController.cancel(player)) {
            ctx.getSource().m_81352_(Component.m_237115_("message.dalmedex.tpfly_none"));
            return 0;
        }
        return 1;
    }
}
