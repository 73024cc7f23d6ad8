package com.dalmedex.client;

/**
 * Command-mode camera view: first person unless the view has been detached.
 */
public final class CameraViewState {
    /**
     * Starts false, so the view is first person until set(true).
     */
    private static boolean detached;

    private CameraViewState() {}

    public static void set(boolean value) { detached = value; }
    public static boolean firstPerson() { return !detached; }
}
