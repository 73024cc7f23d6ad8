package com.dalmedex.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.network.MessageSeatAnchor;
import com.dalmedex.network.PRNetwork;
import com.dalmedex.profile.MountScale;
import com.dalmedex.profile.ProfileResolver;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Works out the seat, carry and passenger anchors from the model locators on the client, and sends
 * them to the server every tick.
 */
public final class SeatAnchorClient {

	private SeatAnchorClient() {}

	/**
	 * Null when there is no client delegate, no locators, or none of cf_seat, the profile chain or
	 * "middle".
	 */
	public static Vec3 resolveAnchor(PokemonEntity pokemon) {
		SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
		MatrixWrapper wrapper = pickWrapper(pokemon, cfg);
		if (wrapper == null) return null;
		// el offset del asiento se aplica en el espacio del hueso con la escala de la montura, y
		// finishBoneAnchor lo lleva al espacio de la entidad
		MountScale.Factors f = MountScale.of(pokemon);
		Vec3 local = MountScale.boneSpaceOffset(cfg.seatOffsetX, cfg.seatOffsetY, cfg.seatOffsetZ,
				f, cfg.seatOffsetScaling);
		// The result is taken relative to wrapper.getPosition(), not as an absolute point, before
		// finishBoneAnchor.
		Vec3 position = wrapper.transformPosition(local).m_82546_(wrapper.getPosition());
		return MountScale.finishBoneAnchor(position, f);
	}

	public static Vec3 resolvePassengerAnchor(PokemonEntity pokemon) {
		SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
		MatrixWrapper wrapper = pickPassengerWrapper(pokemon, cfg);
		if (wrapper == null) return null;
		// misma conversion que el asiento del jinete, con los offsets del pasajero
		MountScale.Factors f = MountScale.of(pokemon);
		Vec3 local = MountScale.boneSpaceOffset(cfg.passengerSeatOffsetX, cfg.passengerSeatOffsetY,
				cfg.passengerSeatOffsetZ, f, cfg.seatOffsetScaling);
		Vec3 position = wrapper.transformPosition(local).m_82546_(wrapper.getPosition());
		return MountScale.finishBoneAnchor(position, f);
	}

	private static MatrixWrapper pickPassengerWrapper(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
		if (pokemon.getDelegate() instanceof PokemonClientDelegate delegate) {
			Map<String, MatrixWrapper> locators = delegate.getLocatorStates();
			if (locators.isEmpty()) return null;
			// cf_seat2 tiene prioridad; si no, la cadena del perfil y por ultimo "middle"
			MatrixWrapper passengerSeat = locators.get("cf_seat2");
			if (passengerSeat != null) return passengerSeat;
			// Chain order is priority, and the first locator found wins.
			for (String locator : cfg.passengerSeatAnchorChain) {
				MatrixWrapper hit = locators.get(locator);
				if (hit != null) return hit;
			}
			// Null if "middle" is also missing.
			return locators.get("middle");
		}
		return null;
	}

	public static Vec3 resolveCarryAnchor(PokemonEntity pokemon) {
		if (pokemon.getDelegate() instanceof PokemonClientDelegate delegate) {
			MatrixWrapper wrapper = delegate.getLocatorStates().get("cf_carry");
			// Without a cf_carry locator there is no carry anchor and no fallback.
			if (wrapper == null) return null;
			SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
			// el offset de carga siempre usa escala 1.0
			MountScale.Factors f = MountScale.of(pokemon);
			Vec3 local = MountScale.boneSpaceOffset(cfg.carryOffsetX, cfg.carryOffsetY, cfg.carryOffsetZ,
				f, 1.0);
			Vec3 position = wrapper.transformPosition(local).m_82546_(wrapper.getPosition());
			return MountScale.finishBoneAnchor(position, f);
		}
		return null;
	}

	private static MatrixWrapper pickWrapper(PokemonEntity pokemon, SpeciesFlightConfig cfg) {
		if (!(pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) {
			return null;
		}
		var locators = delegate.getLocatorStates();
		if (locators.isEmpty()) return null;
		// cf_seat tiene prioridad; si no, la cadena del perfil y por ultimo "middle"
		MatrixWrapper seat = locators.get("cf_seat");
		if (seat != null) return seat;
		for (String locator : cfg.seatAnchorChain) {
			MatrixWrapper hit = locators.get(locator);
			if (hit != null) return hit;
		}
		return locators.get("middle");
	}

	/** Envia al servidor cada tick los anclajes del jugador local: asiento (0), carga (1) o pasajero (2). */
	public static void tick() {
		// Runs every client tick. The rider can send up to two packets per tick.
		LocalPlayer local = Minecraft.m_91087_().f_91074_;
		if (local == null) {
			return;
		}
		Entity vehicle = local.m_20202_();
		if (!(vehicle instanceof PokemonEntity pokemon)) {
			return;
		}
		FlightData data = FlightDataProvider.getOrNull(pokemon);
		if (data == null || !data.mounted) {
			return;
		}
		List<Entity> seats = pokemon.m_20197_();
		// Only the first passenger acts as rider and sends kinds 0 and 1. The second sends kind 2,
		// and any later passenger sends nothing.
		if (!seats.isEmpty() && seats.get(0) == local) {
			Vec3 anchor = resolveAnchor(pokemon);
			// When no anchor resolves, nothing of that kind is sent this tick.
			if (anchor != null) {
				PRNetwork.sendToServer(
					new MessageSeatAnchor(pokemon.m_19879_(), MessageSeatAnchor.SLOT_SEAT, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_)
				);
			}
			// el jinete tambien informa del anclaje de carga mientras lleva algo
			if (data.carriedEntityId != 0) {
				// A carriedEntityId of 0 is read as carrying nothing.
				Vec3 carry = resolveCarryAnchor(pokemon);
				if (carry != null) {
					PRNetwork.sendToServer(
						new MessageSeatAnchor(pokemon.m_19879_(), MessageSeatAnchor.SLOT_CARRY, carry.f_82479_, carry.f_82480_, carry.f_82481_)
					);
				}
			}
		} else if (seats.size() > 1 && seats.get(1) == local) {
			// el segundo pasajero informa de su propio asiento
			Vec3 passenger = resolvePassengerAnchor(pokemon);
			if (passenger != null) {
				PRNetwork.sendToServer(
					new MessageSeatAnchor(pokemon.m_19879_(), MessageSeatAnchor.SLOT_SEAT2, passenger.f_82479_, passenger.f_82480_, passenger.f_82481_)
				);
			}
		}
	}
}
