/*
 * Handles an owner's right-click on a Cobblemon entity. A Saddle item in hand saddles it, and an
 * empty main hand on a saddled one starts a mount through FlightLifecycle. The event is cancelled
 * on both sides, but saddling or mounting only runs for a ServerPlayer. applySaddle rechecks
 * ownership, battle state, an existing saddle and the species size gate. It then generates a
 * saddle-origin profile if none exists, uses up one item outside creative, and plays a sound and
 * particles. On login, the joining player receives all species profiles and the roster.
 */
package com.dalmedex.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.AutoProfile;
import com.dalmedex.flight.Saddle;
import com.dalmedex.network.PRNetwork;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Saddles: clicking one of the player's own Cobblemon with a Saddle item
 * saddles it; an empty-handed click on a saddled one mounts it. The
 * interaction is cancelled so nothing else handles the click.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SaddleEvents {

    private SaddleEvents() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof PokemonEntity pokemon)) return;
        Player player = event.getEntity();
        if (player.m_6144_() || player.m_20159_()) return; // sneaking or already riding
        if (!player.m_20148_().equals(pokemon.m_21805_())) return; // saddling is ownership business

        ItemStack stack = event.getItemStack();
        // Two paths, both owner-only:
        //  * saddle item in hand (when saddles are enabled),
        //  * right-click with the empty main hand on an already-saddled Pokémon.
        boolean saddleItem = DalmeDexConfig.saddleEnabled()
                && stack.m_150930_(Items.f_42450_);
        boolean saddled = pokemon.getAspects().contains("dalmedex-saddled");
        // The gesture needs the config toggle, the saddled aspect, an empty stack and the main
        // hand. If the same interaction fires for the off hand, it is ignored, so one click mounts
        // only once.
        boolean mountGesture = DalmeDexConfig.saddleRightClickMount()
                && saddled
                && stack.m_41619_()
                && event.getHand() == InteractionHand.MAIN_HAND;
        if (!saddleItem && !mountGesture) return;

        // Cancelling happens before the side check so the client also swallows the click. The
        // result is SUCCESS on the client and CONSUME on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().f_46443_));
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // saddleItem and mountGesture cannot both be true, since the gesture requires an empty
        // stack.
        if (saddleItem) applySaddle(serverPlayer, pokemon, stack);
        else FlightLifecycle.attemptMount(pokemon, serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Runs only for a server player and targets just the player who joined.
            PRNetwork.sendAllSpeciesProfiles(player);
            PRNetwork.sendRoster(player);
        }
    }

    private static void applySaddle(ServerPlayer player, PokemonEntity pokemon, ItemStack stack) {
        Pokemon mon = pokemon.getPokemon();
        // Ownership is checked again through the Pokémon data, on top of the entity owner UUID
        // test done in the event handler.
        if (!mon.belongsTo(player)) return;
        if (pokemon.isBattling()) {
            player.m_5661_(Component.m_237115_("message.dalmedex.battling"), true);
            return;
        }
        if (Saddle.isSaddled(mon)) {
            player.m_5661_(Component.m_237115_("message.dalmedex.already_saddled"), true);
            return;
        }
        // The size gate is checked against the species' current profile.
        String id = FlightLifecycle.speciesId(pokemon);
        SpeciesFlightConfig cfg = DalmeDexConfig.forSpecies(id);
        // The gate runs before any profile is generated, so a rejected click saves and broadcasts
        // nothing.
        if (!FlightLifecycle.passesSizeGate(pokemon, cfg)) {
            player.m_5661_(Component.m_237115_("message.dalmedex.too_small"), true);
            return;
        }

        // Without a species profile, a saddle click generates one (origin "saddle").
        if (cfg == null) {
            cfg = AutoProfile.generate(pokemon);
            cfg.origin = "saddle";
            cfg.requiresSaddle = true;
            DalmeDexConfig.putAndSave(id, cfg);
            PRNetwork.broadcastSpeciesProfile(id, cfg);
        }
        Saddle.setSaddled(mon);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1); // creative keeps the stack

        var level = pokemon.m_9236_();
        // The null player argument excludes no one, so every nearby player hears the sound,
        // including the one who clicked.
        level.m_6263_(null, pokemon.m_20185_(), pokemon.m_20186_(), pokemon.m_20189_(),
                SoundEvents.f_12034_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        if (level instanceof ServerLevel sl) {
            // Spawns 12 particles centred at 70% of the Pokémon's height with zero speed. They
            // spread 40% of its width horizontally and 0.3 vertically. For example, a mon 2 wide
            // and 3 tall gets particles at y+2.1 with a horizontal spread of 0.8.
            sl.m_8767_(ParticleTypes.f_123748_, pokemon.m_20185_(),
                    pokemon.m_20186_() + pokemon.m_20206_() * 0.7D,
                    pokemon.m_20189_(), 12, pokemon.m_20205_() * 0.4D, 0.3D,
                    pokemon.m_20205_() * 0.4D, 0.0D);
        }
        // The true flag shows the confirmation in the action bar rather than in chat.
        player.m_5661_(Component.m_237115_("message.dalmedex.saddled"), true);
    }
}
