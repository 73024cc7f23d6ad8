/*
 * Builds the list of bone-anchor requests for a ridden Pokémon on each call, or returns null when
 * the entity is not a PokemonEntity or its flight data is missing or not mounted. The main seat
 * anchor is always requested. The passenger seat, carry, rein and wing or tail tip anchors are
 * added only when the flight data or the species profile calls for them. An active seat tuner
 * forces the passenger and carry anchors on so they can be adjusted.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.kopperlib.boneanchor.BoneAnchorProvider;
import com.kopperlib.boneanchor.BoneAnchorRequest;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Declares Poke Rider's {@code cf_*} bone anchors for KopperLib: seat and passenger seat, carry,
 * reins, and wing/tail tips, from the species profile's bone chains.
 */
public final class DalmeDexBoneAnchors implements BoneAnchorProvider {

    private static final String CF_SEAT_LOCATOR = "cf_seat";
    private static final String CF_SEAT_ROT_LOCATOR = "cf_seat_rot";
    private static final String CF_SEAT2_LOCATOR = "cf_seat2";
    private static final String CF_SEAT2_ROT_LOCATOR = "cf_seat2_rot";
    private static final String CF_CARRY_LOCATOR = "cf_carry";
    private static final String CF_REIN_LOCATOR = "cf_rein";
    private static final String CF_WING_L_LOCATOR = "cf_wing_l";
    private static final String CF_WING_R_LOCATOR = "cf_wing_r";
    private static final String CF_TAIL_LOCATOR = "cf_tail";

    /**
     * Token groups handed to the tip lookup: the first array holds wing words, the second holds
     * left-side markers.
     */
    private static final List<String[]> WING_LEFT_TOKENS =
            Arrays.asList(new String[]{"wing", "ala"}, new String[]{"left", "_l", "izq"});
    private static final List<String[]> WING_RIGHT_TOKENS =
            Arrays.asList(new String[]{"wing", "ala"}, new String[]{"right", "_r", "der"});
    private static final List<String[]> TAIL_TOKENS = Collections.singletonList(new String[]{"tail", "cola"});

    @Override
    public List<BoneAnchorRequest> anchorsFor(Entity entity) {
        if (!(entity instanceof PokemonEntity pokemon)) {
            return null;
        }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) {
            return null;
        }
        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        List<BoneAnchorRequest> out = new ArrayList<>(5);
        boolean tuning = SeatTunerScreen.isTuning(pokemon);
        // While swimming, two water seat names go ahead of the profile chain, so ["seat"] becomes
        // ["seat_water_1", "locator_seat_water_1", "seat"].
        List<String> seatChain = data.swimming ? withWaterSeat(cfg.seatAnchorChain) : cfg.seatAnchorChain;
        out.add(new BoneAnchorRequest(seatChain, CF_SEAT_LOCATOR, CF_SEAT_ROT_LOCATOR, true, null, false));
        // A second seat is only needed for species that carry more than one rider, unless the
        // tuner is open.
        if (cfg.maxRiders > 1 || tuning) {
            out.add(new BoneAnchorRequest(cfg.passengerSeatAnchorChain,
                    CF_SEAT2_LOCATOR, CF_SEAT2_ROT_LOCATOR, true, null, false));
        }
        // A nonzero carried entity id marks something being carried, so the carry anchor is
        // requested.
        if (data.carriedEntityId != 0 || tuning) {
            out.add(BoneAnchorRequest.chain(cfg.carryAnchorChain, CF_CARRY_LOCATOR));
        }
        if (cfg.reinsEnabled) {
            out.add(BoneAnchorRequest.chain(cfg.reinAnchorChain, CF_REIN_LOCATOR));
        }
        if (data.flightVisualsActive()) {
            // A single tail trail replaces both wing tips, so at most two tip anchors are added.
            if (cfg.wingTrailSingleFromTail) {
                out.add(BoneAnchorRequest.tip(cfg.tailBoneChain, CF_TAIL_LOCATOR, TAIL_TOKENS));
            } else {
                out.add(BoneAnchorRequest.tip(cfg.wingBoneChainLeft, CF_WING_L_LOCATOR, WING_LEFT_TOKENS));
                out.add(BoneAnchorRequest.tip(cfg.wingBoneChainRight, CF_WING_R_LOCATOR, WING_RIGHT_TOKENS));
            }
        }
        return out;
    }

    /** Prepends the water seat bone names so they are tried first while swimming. */
    private static List<String> withWaterSeat(List<String> chain) {
        // The capacity leaves room for the two prepended names.
        List<String> out = new ArrayList<>(chain.size() + 2);
        out.add("seat_water_1");
        out.add("locator_seat_water_1");
        out.addAll(chain);
        return out;
    }
}
