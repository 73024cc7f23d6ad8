package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Compensa en la cabeza del modelo del jugador la inclinacion del jinete montado en un Pokemon, para que la mirada
 * quede nivelada. La cantidad la fija riderHeadLevel del perfil de la especie.
 */
public final class RiderHeadLevel {

	private RiderHeadLevel() {}

	/**
	 * Subtracts from the head angle already on the model, so it must run after that angle is set.
	 * A second call in the same frame doubles the correction.
	 */
	public static void apply(HumanoidModel<?> model, LivingEntity living) {
		if (model == null || !(living instanceof Player player)) return;
		if (!(player.m_20202_() instanceof PokemonEntity pokemon)) return;
		FlightData d = FlightDataProvider.getOrNull(pokemon);
		if (d == null || !d.mounted) return;

		SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
		double level = cfg.riderHeadLevel;
		// Zero or a negative riderHeadLevel turns the compensation off.
		if (level <= 0.0) return;

		float pt = Minecraft.m_91087_().m_91296_();
		// inclinacion total: balanceo por velocidad + inclinacion de la postura a cuestas
		double lean = RiderLean.leanDegrees(pokemon, pt);
		lean += cfg.piggybackLeanDegrees * RiderPosture.blend(pokemon, cfg, pt);

		if (Math.abs(lean) < 0.01) return;

		// la capa del sombrero sigue a la cabeza
		model.f_102808_.f_104203_ -= (float) Math.toRadians(lean * level);
		if (model instanceof PlayerModel<?> playerModel) {
			// The hat is copied after the head changes, so both stay aligned.
			playerModel.f_102809_.m_104315_(model.f_102808_);
		}
	}
}
