package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Tiny HUD stamina bar: a 1px-bordered dark track with an inset {@link #WIDTH}x{@link #HEIGHT}
 * fill whose width tracks (smoothed) stamina, colour-shifting blue -> amber below 30%,
 * and red while stamina is exhausted.
 *
 * <p>Fully procedural (solid fills) — no fonts or sprites. Shown only while mounted and
 * flying or taking off, and skipped when stamina is full and not exhausted.
 */
public final class StaminaHud {
    private static final int WIDTH = 80;
    private static final int HEIGHT = 5;
    private static final int MARGIN_TOP = 8;
    private static final int MARGIN_RIGHT = 8;

    /**
     * Colours are ARGB with alpha in the high byte.
     */
    private static final int COLOR_BG = 0x90000000;
    /** Dark translucent 1px outline. */
    private static final int COLOR_BORDER = 0xB0202020;
    private static final int COLOR_FULL = 0xFF5FD0FF;
    private static final int COLOR_LOW = 0xFFFFC44D;
    /** Exhausted: bright red. */
    private static final int COLOR_EXHAUSTED = 0xFFFF5A5A;

    /** Smoothed display fraction; eases toward the current stamina fraction each frame. */
    private static float displayed = 1f;

    private StaminaHud() {}

    public static void render(GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;
        LocalPlayer player = mc.f_91074_;
        if (!(player != null && player.m_20202_() instanceof PokemonEntity mount)) return;
        FlightData data = FlightDataProvider.getOrNull(mount);
        if (data == null || !data.mounted || !(data.flying || data.takeoff)) return;

        // A zero or negative max counts as full. Stamina 30 of 100 gives 0.3.
        float target = data.maxStamina > 0 ? (float) Mth.m_14008_(data.stamina / data.maxStamina, 0.0, 1.0) : 1f;
        // Eases 25% of the gap per rendered frame, so the easing speed follows the frame rate.
        displayed += (target - displayed) * 0.25f;

        boolean exhausted = data.staminaExhausted;
        // Uses the smoothed value, so the bar stays up while it eases back to full.
        boolean full = displayed > 0.995f;
        if (full && !exhausted) return;

        // Right-aligned. On a 1920-wide screen, left is 1920 - 80 - 8 = 1832.
        int left = screenWidth - WIDTH - MARGIN_RIGHT;
        int top = MARGIN_TOP;

        // Border + track, then fill from the left.
        graphics.m_280509_(left - 1, top - 1, left + WIDTH + 1, top + HEIGHT + 1, COLOR_BORDER);
        graphics.m_280509_(left, top, left + WIDTH, top + HEIGHT, COLOR_BG);
        // Fill width in pixels, 0..80. A displayed value of 0.3 gives 24.
        int fill = Math.round(WIDTH * Mth.m_14036_(displayed, 0f, 1f));
        if (fill > 0) {
            // Exhaustion overrides the colour. The amber threshold uses the smoothed value.
            int color = exhausted ? COLOR_EXHAUSTED : (displayed < 0.3f ? COLOR_LOW : COLOR_FULL);
            graphics.m_280509_(left, top, left + fill, top + HEIGHT, color);
        }
    }
}
