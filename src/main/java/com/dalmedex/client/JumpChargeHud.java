package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Barra di carica del salto, disegnata sopra la hotbar mentre si è in sella.
 * A carica piena lampeggia.
 */
public final class JumpChargeHud {

    private static final int WIDTH = 100;
    private static final int HEIGHT = 6;
    private static final int BOTTOM_OFFSET = 62; // sopra l'xp bar

    private static final int COLOR_BG     = 0x90000000;
    private static final int COLOR_BORDER = 0xB0202020;
    private static final int COLOR_LOW    = 0xFF7CE06B;
    private static final int COLOR_MID    = 0xFFFFD84D;
    private static final int COLOR_HIGH   = 0xFFFF7A3D;
    private static final int COLOR_FULL_A = 0xFFFFFFFF;

    /** Carica smussata per-frame, cosi la barra non scatta col singolo tick (20Hz). */
    private static float displayed;

    private JumpChargeHud() {}

    public static void render(GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        float charge = 0f;
        // Con la GUI nascosta (F1) la barra non viene disegnata.
        if (!mc.f_91066_.f_92062_
                && player != null && player.m_20202_() instanceof PokemonEntity mount) {
            FlightData d = FlightDataProvider.getOrNull(mount);
            if (d != null && d.mounted) charge = d.jumpCharge;
        }
        // Zero charge resets the smoothed value, so the next charge grows from empty rather than
        // from the last one.
        if (charge <= 0f) {
            displayed = 0f;
            return;
        }
        // Closes half the gap each frame. Going from 0 to full reaches 0.94 after four frames.
        displayed += (charge - displayed) * 0.5f;

        int x = (screenWidth - WIDTH) / 2;
        int y = screenHeight - BOTTOM_OFFSET;
        // Bordo + sfondo.
        g.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, COLOR_BORDER);
        g.m_280509_(x, y, x + WIDTH, y + HEIGHT, COLOR_BG);

        // Clamped so the fill never overruns the bar. A fraction of 0.5 fills 50 pixels.
        float fraction = Mth.m_14036_(displayed, 0f, 1f);
        int filled = Math.round(WIDTH * fraction);
        // Colour follows the smoothed fraction, while the flash below tests the raw charge, so the
        // flash starts as soon as charge is full.
        int grad = fraction < 0.45f ? COLOR_LOW : (fraction < 0.85f ? COLOR_MID : COLOR_HIGH);
        // Carica piena: lampeggio a ~3Hz.
        if (charge >= 0.999f && mc.f_91073_ != null
                && mc.f_91073_.m_46467_() / 3 % 2 == 0) {
            grad = COLOR_FULL_A;
        }
        g.m_280509_(x, y, x + filled, y + HEIGHT, grad);
    }
}
