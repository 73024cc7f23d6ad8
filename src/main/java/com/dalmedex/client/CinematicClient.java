package com.dalmedex.client;

import com.dalmedex.flight.CinematicFlight;
import com.dalmedex.network.MessageCinematic;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client mirror of the server's cinematic flight: switches to third person
 * while it runs, keeps the origin and destination camera anchors, and draws
 * the fade overlay.
 */
public final class CinematicClient {
    private CinematicClient() {}

    private static boolean active;
    private static CinematicFlight.Phase phase;
    /** Camera view saved when the cinematic starts; restored when it ends. */
    private static CameraType previousView;
    /** Leawind state before the cinematic disabled it; restored when it ends. */
    private static Boolean previousLeawind;
    /** Camera anchors sent by the server (origin during ESTABLISH, destination during ARRIVE). */
    private static Vec3 originAnchor;
    private static Vec3 destinationAnchor;

    private static float fade;
    private static float prevFade;

    public static void apply(MessageCinematic msg) {
        Minecraft mc = Minecraft.m_91087_();
        boolean wasActive = active;
        active = msg.active();
        // A negative ordinal means no phase. An ordinal past the end is clamped to the last phase
        // instead of throwing.
        phase = msg.phaseOrdinal() < 0 ? null
                : CinematicFlight.Phase.values()[
                Mth.m_14045_(msg.phaseOrdinal(), 0, CinematicFlight.Phase.values().length - 1)];
        // Runs only on the inactive-to-active edge, so repeated active messages don't overwrite
        // the saved view with third person.
        if (active && !wasActive) {
            if (mc.f_91066_ != null) {
                previousView = mc.f_91066_.m_92176_();
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
            // Leawind is turned off for the duration of the cinematic.
            previousLeawind = LeawindBridge.setEnabled(false);
        } else if (!active && wasActive) {
            if (mc.f_91066_ != null && previousView != null) {
                mc.f_91066_.m_92157_(previousView);
            }
            if (previousLeawind != null) LeawindBridge.setEnabled(previousLeawind);
            previousLeawind = null;
            previousView = null;
            originAnchor = null;
            destinationAnchor = null;
            // With phase set to null, an anchor carried in this same closing message is ignored
            // below.
            phase = null;
        }
        // Handled after the phase update, so the anchor is stored under the phase sent in the same
        // message. Anchors sent in any other phase are dropped.
        if (msg.hasAnchor()) {
            Vec3 anchor = new Vec3(msg.anchorX(), msg.anchorY(), msg.anchorZ());
            if (phase == CinematicFlight.Phase.ESTABLISH) originAnchor = anchor;
            else if (phase == CinematicFlight.Phase.ARRIVE) destinationAnchor = anchor;
        }
    }

    public static boolean isActive() {
        return active;
    }

    /** Ends a cinematic left running when the client leaves a world, and drops its fade. */
    public static void clear() {
        if (active) apply(new MessageCinematic(false, -1, false, 0, 0, 0));
        fade = 0f;
        prevFade = 0f;
    }

    /**
     * Anchor for the cinematic camera, or null when no cinematic is running:
     * the origin for ESTABLISH, APPROACH, EXIT and FADE, the destination for
     * ARRIVE and DROPOFF, each falling back to the other when unset.
     */
    public static Vec3 cameraAnchor() {
        if (!active || phase == null) return null;
        // There is no default branch, so the switch expression must cover every Phase. A new phase
        // will not compile until it is mapped here.
        return switch (phase) {
            case ESTABLISH, APPROACH, EXIT, FADE -> originAnchor != null ? originAnchor : destinationAnchor;
            case ARRIVE, DROPOFF -> destinationAnchor != null ? destinationAnchor : originAnchor;
        };
    }

    public static void tick() {
        prevFade = fade;
        float target = active && phase == CinematicFlight.Phase.FADE ? 1f : 0f;
        // Fades in faster than it fades out.
        float rate = target > fade ? 0.18f : 0.08f;
        // Moves toward the target by a fixed fraction each tick. Fading in reaches about 0.9 after
        // 12 ticks; fading out from 1 takes about 75 ticks to drop under 0.002.
        fade += (target - fade) * rate;
        // The geometric decay never reaches 0 on its own, so it is snapped to 0 here.
        if (fade < 0.002f) fade = 0f;
    }

    public static void render(GuiGraphics graphics, float partialTick, int width, int height) {
        // Interpolates between the last two tick values so the fade is smooth between ticks.
        float f = Mth.m_14179_(partialTick, prevFade, fade);
        if (f <= 0.002f) return;
        // Draws black with the alpha in the top byte. For example, f = 0.5 gives 127 << 24, i.e.
        // 0x7F000000. The clamp keeps alpha within 0..255.
        int a = (int) (Mth.m_14036_(f, 0f, 1f) * 255f) << 24;
        graphics.m_280509_(0, 0, width, height, a);
    }
}
