package com.dalmedex;

/**
 * Toggles locales del cliente: se consulta antes de activar la animacion de barrel roll.
 */
public final class ClientToggles {

    /** Permite la animacion de barrel roll. */
    private static boolean barrelRollAllowed = true;

    private ClientToggles() {}

    /**
     * Starts true; each toggle flips it, so two calls restore the previous state.
     */
    public static boolean isBarrelRollAllowed() {
        return barrelRollAllowed;
    }

    /** Alterna la animacion de rotacion y devuelve el nuevo estado (true = activa). */
    public static boolean toggleBarrelRoll() {
        barrelRollAllowed = !barrelRollAllowed;
        return barrelRollAllowed;
    }
}
