/*
 * Builds a flight config for a Cobblemon Pokemon entity. A species listed in the classification
 * table gets a config created from that table's entry. Any other species gets environment, ability
 * and trait tags derived from its form's movement behaviour and types, with the table's templates
 * applied afterwards. In both cases the seat height is then set from the entity's measured size
 * class.
 */
package com.dalmedex.flight;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.ai.MoveBehaviour;
import com.dalmedex.config.MountClassificationTable;
import com.dalmedex.config.SizeClass;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AutoProfile {
    private AutoProfile() {
    }

    public static SpeciesFlightConfig generate(PokemonEntity pokemon) {
        String id = FlightLifecycle.speciesId(pokemon);
        MountClassificationTable.Entry fromTable = MountClassificationTable.get(id);
        SpeciesFlightConfig cfg;
        if (fromTable != null) {
            cfg = MountClassificationTable.createEntry(fromTable);
        } else {
            cfg = new SpeciesFlightConfig();
            List<String> env = new ArrayList<>();
            List<String> abilities = new ArrayList<>();
            List<String> traits = new ArrayList<>();
            // Any exception ends derivation silently, but tags added before the failure stay in
            // the lists. A species can therefore end up with partial or empty lists.
            try {
                FormData form = pokemon.getPokemon().getForm();
                MoveBehaviour move = form.getBehaviour().getMoving();
                boolean water = false;
                for (ElementalType t : form.getTypes()) {
                    if ("water".equals(t.getName().toLowerCase(Locale.ROOT))) {
                        water = true;
                    }
                }
                if (move.getWalk().getCanWalk() && !move.getWalk().getAvoidsLand()) {
                    env.add("LAND");
                    abilities.add("SPRINT");
                    abilities.add("JUMP");
                }
                if (move.getFly().getCanFly()) {
                    abilities.add("FLY");
                }
                // A water type alone earns SWIM, but DIVE also needs the underwater-breathing
                // flag.
                if (move.getSwim().getCanWalkOnWater() || move.getSwim().getCanBreatheUnderwater() || water) {
                    abilities.add("SWIM");
                    if (move.getSwim().getCanBreatheUnderwater()) {
                        abilities.add("DIVE");
                    }
                }
                if (move.getSwim().getCanWalkOnLava()) {
                    abilities.add("LAVA_WALK");
                }
                if (move.getSwim().getCanSwimInLava()) {
                    abilities.add("LAVA_SWIM");
                }
                // A walk speed of 0.4 or more is FAST and 0.15 or less is SLOW; anything between
                // adds no speed trait.
                float walk = move.getWalk().getWalkSpeed();
                if (walk >= 0.4F) {
                    traits.add("FAST");
                } else if (walk <= 0.15F) {
                    traits.add("SLOW");
                }
            } catch (Throwable ignored) {
            }
            cfg.environments = env;
            cfg.abilities = abilities;
            cfg.traits = traits;
            // Templates run only on derived configs, after the lists are assigned, so they see the
            // derived tags.
            MountClassificationTable.applyTemplates(cfg);
        }
        // Larger bodies seat the rider higher, from 0.2 for tiny and small up to 0.6 for huge.
        // This replaces any seat offset carried by a table entry.
        double seatOffset;
        switch (SizeClass.measure(pokemon)) {
            case TINY:
            case SMALL:
                seatOffset = 0.2D;
                break;
            case MEDIUM:
                seatOffset = 0.35D;
                break;
            case LARGE:
                seatOffset = 0.45D;
                break;
            case HUGE:
                seatOffset = 0.6D;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        cfg.seatOffsetY = seatOffset;
        return cfg;
    }
}
