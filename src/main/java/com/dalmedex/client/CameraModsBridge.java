package com.dalmedex.client;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/**
 * Detección de otros mods que mueven la cámara:
 *
 * <ol>
 *   <li><b>cmdcam</b>: reproducción de timeline cinemática; se detecta
 *       {@code team.creative.cmdcam.client.CMDCamClient#isPlaying} por reflexión. Si la
 *       clase o el método no están disponibles, esto se queda en {@code false}.
 *   <li><b>Camera Overhaul</b>: sólo se comprueba si está cargado.
 * </ol>
 *
 * <p>Los checks reflectivos van detrás de {@code ModList.isLoaded(...)} para que
 * DalmeDex siga arrancando cuando esos mods no están presentes.
 */
public final class CameraModsBridge {

    private static final String CMDCAM_ID = "cmdcam";
    private static final String CMDCAM_CLIENT = "team.creative.cmdcam.client.CMDCamClient";
    private static final String CAMERA_OVERHAUL_ID = "cameraoverhaul";

    /**
     * Null means ModList has not been asked yet. Each answer is then cached for the rest of the
     * session.
     */
    private static Boolean cmdCamPresent;
    private static Boolean cameraOverhaulPresent;
    private static Method isPlaying;
    private static boolean cmdCamResolved;

    private CameraModsBridge() {}

    /** @return {@code true} sólo mientras cmdcam está reproduciendo un timeline. */
    public static boolean cinematicActive() {
        if (cmdCamPresent == null) cmdCamPresent = ModList.get().isLoaded(CMDCAM_ID);
        if (!Boolean.TRUE.equals(cmdCamPresent)) return false;
        if (!cmdCamResolved) {
            // The flag is set before the lookup, so a missing class or method is searched for only
            // once rather than on every call.
            cmdCamResolved = true;
            try {
                Class<?> client = Class.forName(CMDCAM_CLIENT);
                isPlaying = client.getMethod("isPlaying");
            } catch (Throwable ignored) {
                isPlaying = null;
            }
        }
        if (isPlaying == null) return false;
        try {
            // The method is static, hence the null receiver. Any result other than Boolean.TRUE
            // counts as not playing.
            return Boolean.TRUE.equals(isPlaying.invoke(null));
        } catch (Throwable t) {
            // Una llamada fallida desactiva la detección para el resto de la sesión.
            isPlaying = null;
            return false;
        }
    }

    /** @return {@code true} cuando Camera Overhaul está cargado. */
    public static boolean cameraOverhaulLoaded() {
        if (cameraOverhaulPresent == null) cameraOverhaulPresent = ModList.get().isLoaded(CAMERA_OVERHAUL_ID);
        return Boolean.TRUE.equals(cameraOverhaulPresent);
    }
}
