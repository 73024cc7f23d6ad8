/*
 * Rotates the camera around the rider by the flying mount's visual roll and pitch, or returns null
 * to leave the camera alone. The camera's position is taken relative to the camera entity's
 * interpolated position. That offset is rotated through MountSeat.rotatedSeatOffset using the
 * mount's interpolated body yaw. The rotated offset is then added back.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.MountSeat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Hace orbitar la posicion de la camara alrededor del jinete segun el alabeo y el cabeceo visuales del Pokemon en
 * vuelo. Devuelve null cuando no hay que tocar la camara.
 */
public final class RiderEyeOrbit {

	private RiderEyeOrbit() {}

	public static Vec3 apply(Entity camera, Vec3 position, float partialTick) {
		if (camera == null || position == null) return null;
		if (!(camera.m_20202_() instanceof PokemonEntity mount)) return null;
		FlightData data = FlightDataProvider.getOrNull(mount);
		if (data == null || !data.flightVisualsActive()) return null;
		if (CameraModsBridge.cinematicActive()) return null;

		double factor = DalmeDexConfig.cameraRollFactor();
		// A zero factor disables the whole orbit, pitch included, not just roll.
		if (factor == 0.0) return null;

		float roll = (float) (data.pilotRollRadians(partialTick) * factor);
		float pitch = data.visualPitchRadians(partialTick);
		if (!Float.isFinite(roll) || !Float.isFinite(pitch)) return null;
		// Both angles under 0.0005 radians would barely move the camera, so it is skipped.
		if (Math.abs(roll) < 0.0005F && Math.abs(pitch) < 0.0005F) return null;

		Vec3 dock = new Vec3(
			Mth.m_14139_(partialTick, camera.f_19854_, camera.m_20185_()),
			Mth.m_14139_(partialTick, camera.f_19855_, camera.m_20186_()),
			Mth.m_14139_(partialTick, camera.f_19856_, camera.m_20189_()));
		Vec3 orbitSource = position.m_82546_(dock);
		// An offset shorter than 1e-4 has nothing to orbit.
		if (orbitSource.m_82556_() < 1.0e-8) return null;

		// Wrap-aware yaw interpolation avoids a spin when yaw crosses ±180 degrees.
		float yaw = Mth.m_14189_(partialTick, mount.f_20884_, mount.f_20883_);
		Vec3 orbited = MountSeat.rotatedSeatOffset(orbitSource, yaw, roll, pitch, 0.0);
		if (!Double.isFinite(orbited.f_82479_) || !Double.isFinite(orbited.f_82480_) || !Double.isFinite(orbited.f_82481_)) return null;
		return dock.m_82549_(orbited);
	}
}
