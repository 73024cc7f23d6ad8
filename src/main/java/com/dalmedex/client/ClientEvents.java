/*
 * Wires the mod's client pieces into Forge. ModBus registers key mappings, HUD overlays and setup
 * hooks at load time. ForgeBus routes per-frame render, click and tick events to the client
 * singletons and resets their state on world exit and logout. The click handler is a priority
 * chain: the first feature that claims a click cancels the event, and later checks never see it.
 * Each tick, pickup runs at START and every other ticking system runs at END in the fixed order
 * listed.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.kopperlib.boneanchor.BoneAnchorRegistry;
import com.dalmedex.flight.RiderInputFreeze;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Only a holder for the two nested subscriber classes, each annotated for its own bus.
 */
public final class ClientEvents {
    private ClientEvents() {}

    @Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Every key mapping polled by the input classes must pass through this event, or it is
            // never bound.
            event.register(RideInputHandler.ASCEND);
            event.register(RideInputHandler.DESCEND);
            event.register(RideInputHandler.ACCELERATE);
            event.register(RideInputHandler.TOGGLE_ROLL);
            event.register(RideInputHandler.TOGGLE_CAMERA_MODE);
            event.register(RideInputHandler.PICKUP);
            event.register(RideInputHandler.CARRY);
            event.register(SeatTuner.OPEN_TUNER);
            event.register(DodgeInput.DODGE);
        }

        @SubscribeEvent
        public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
            // Each registerAboveAll call places its overlay above all earlier ones. Stacking goes
            // speed lines, then fade, then stamina, then jump charge, so both HUD bars stay
            // visible over the fade.
            event.registerAboveAll("speed_lines", (gui, graphics, partialTick, width, height) ->
                    SpeedLinesOverlay.render(graphics, partialTick, width, height));
            // Above the speed lines: the cinematic fade covers them.
            event.registerAboveAll("cinematic_fade", (gui, graphics, partialTick, width, height) ->
                    CinematicClient.render(graphics, partialTick, width, height));
            event.registerAboveAll("flight_stamina", (gui, graphics, partialTick, width, height) ->
                    StaminaHud.render(graphics, partialTick, width, height));
            event.registerAboveAll("jump_charge", (gui, graphics, partialTick, width, height) ->
                    JumpChargeHud.render(graphics, partialTick, width, height));
        }

        /**
         * enqueueWork defers both registrations to the main thread instead of running them during
         * parallel mod setup.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Hook into Cobblemon's interact wheel.
            event.enqueueWork(PokemonInteractWheelHook::register);
            // Register this mod's seat bone anchors.
            event.enqueueWork(() -> BoneAnchorRegistry.register(
                    new DalmeDexBoneAnchors()));
        }
    }

    @Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
            // This runs every frame for every rendered Pokemon, not once at spawn, so both calls
            // are made repeatedly on the same entity.
            if (event.getEntity() instanceof PokemonEntity pe) {
                MolangRideQueries.install(pe);
                RunPoseInjector.ensure(pe);
            }
        }

        @SubscribeEvent
        public static void onUseKey(InputEvent.InteractionKeyMappingTriggered event) {
            // Auto-flight overrides the click bindings: right-click cancels
            // transit (before firework use / wheel / dismount), left-click
            // toggles the transit camera. Swallowed so nothing else reacts
            // while auto-flight is running.
            if (AutoFlightClient.active()) {
                // Besides cancelling, turning off the hand swing stops the arm animation for the
                // swallowed click.
                if (event.isUseItem()) {
                    AutoFlightClient.requestCancel();
                    event.setSwingHand(false);
                    event.setCanceled(true);
                    return;
                }
                if (event.isAttack()) {
                    AutoFlightClient.requestToggleView();
                    event.setSwingHand(false);
                    event.setCanceled(true);
                    return;
                }
            }
            // Flight firework boost.
            if (event.isUseItem() && FireworkBoostClient.tryUse()) {
                event.setSwingHand(true);
                event.setCanceled(true);
                return;
            }
            // Past this point only use clicks remain. Attack and pick clicks outside auto-flight
            // pass through untouched.
            if (!event.isUseItem()) return;
            // Sunrider may open the interact wheel from a use click.
            if (SunriderClient.tryOpenWheelFromUse(event.getHand())) {
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            // Dismount on a use click when RideInputHandler allows it.
            if (RideInputHandler.tryDismount()) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onClientTickStart(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires twice per tick, so each handler filters to a single phase.
            if (event.phase != TickEvent.Phase.START) return;
            // Runs at tick start, before the end-of-tick ride logic.
            RideInputHandler.tickPickup();
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            // Every system after this runs after ride input has been processed in the same tick.
            RideInputHandler.tick();
            RideInputHandler.tickCarry();
            SeatAnchorClient.tick();
            SpeedLinesOverlay.tick();
            DescentSoundInstance.clientTick();
            MountAmbientSoundInstance.clientTick();
            MusicTagIntegration.clientTick();
            MountFlightSound.tick();
            SeatTuner.tick();
            DodgeInput.tick();
            DalmeDexClientTicks.tickMounted();
            SprintZoomEffect.tick();
            WingTrail.tick();
            TunerCamera.tick();
            TunerSession.clientTick();
            PosePreview.tick();
            RiderPosture.tick();
            AutoFlightClient.tick();
            CinematicClient.tick();
            FireworkBoostClient.tick();
            ReinsState.tick();
            MountAnimation.tick();

            // Drop per-mount client state while no world is loaded.
            if (Minecraft.m_91087_().f_91073_ == null) {
                SeatRotationClient.clear();
                RiderLean.clear();
                RiderPosture.clear();
            }
        }

        /**
         * Drops the per-entity profile cache as soon as a Pokemon leaves the
         * client world, so entries keyed by network id don't pile up.
         */
        @SubscribeEvent
        public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
            // Only Pokemon leaving the client level are handled, and other entities are ignored.
            if (event.getLevel().m_5776_() && event.getEntity() instanceof PokemonEntity pe) {
                ProfileResolver.forgetEntity(pe.m_19879_());
            }
        }

        /** Clears client-only per-session state when leaving a world. */
        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // CinematicClient.clear also restores the saved camera view and Leawind state if a
            // cinematic was still running.
            ProfileResolver.clearClient();
            LocalProfileStore.clearSessionState();
            SunriderClient.clear();
            CinematicClient.clear();
            MountAmbientSoundInstance.stopNow();
            DescentSoundInstance.stopNow();
            // Release any input freeze left over from the session.
            RiderInputFreeze.set(false);
        }
    }
}
