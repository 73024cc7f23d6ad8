package com.dalmedex.client;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.google.common.collect.Multimap;
import com.dalmedex.network.MessageMountRequest;
import com.dalmedex.network.PRNetwork;

import java.util.UUID;

import kotlin.Unit;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Adds a "Mount" option to Cobblemon's Pokémon interaction wheel. It sends
 * {@link MessageMountRequest} for the Pokémon the wheel was opened on.
 */
public final class PokemonInteractWheelHook {

    private static final ResourceLocation MOUNT_ICON = new ResourceLocation("dalmedex", "textures/gui/interact/icon_mount.png");

    private PokemonInteractWheelHook() {
    }

    public static void register() {
        // Runs each time a wheel is built, so every wheel gets its own option.
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe(Priority.NORMAL, gui -> {
            Multimap<Orientation, InteractWheelOption> options = gui.getOptions();
            // Captured per wheel, so a click sends the ID of the Pokémon this wheel was opened on.
            UUID pokemonId = gui.getPokemonID();
            // Prefer the bottom-left slot; fall back to any free slot if it is taken.
            InteractWheelOption option = new InteractWheelOption(
                    MOUNT_ICON,
                    "dalmedex.ui.interact.mount",
                    () -> null,
                    () -> {
                        // Only a request; whether the mount happens is left to the server.
                        PRNetwork.sendToServer(new MessageMountRequest(pokemonId));
                        // Close the wheel.
                        Minecraft.m_91087_().m_91152_(null);
                        return Unit.INSTANCE;
                    });
            // Another listener may already have put an option in BOTTOM_LEFT.
            if (!options.containsKey(Orientation.BOTTOM_LEFT)) {
                gui.addOption(Orientation.BOTTOM_LEFT, option);
            } else {
                gui.addFillingOption(option);
            }
            return Unit.INSTANCE;
        });
    }
}
