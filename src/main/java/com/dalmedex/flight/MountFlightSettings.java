package com.dalmedex.flight;

/**
 * Ajustes de vuelo que lee {@link MountFlightController}, en bloques por tick. Se construyen con
 * {@code SpeciesFlightConfig.toSettings()}; el orden de los componentes es el de esa llamada.
 */
public record MountFlightSettings(
        double baseSpeed,
        double sprintSpeed,
        double flightAcceleration,
        double diveSpeedMultiplier,
        double diveAcceleration,
        double strafePower,
        double noInputDrag,
        double ascendThrust,
        double descendThrust,
        double verticalSpeedLimit,
        double descendSpeedLimit,
        double takeoffBoost) {
}
