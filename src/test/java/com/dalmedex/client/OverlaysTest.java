package com.dalmedex.client;

import static com.dalmedex.flight.Rides.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.flight.Airborne;
import com.dalmedex.travel.Play;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The HUD overlays as the in-game frame draws them: descent lines, stamina bar colours, the cinematic fade. */
class OverlaysTest {
    private static List<Drawn> hud(Minecraft mc) {
        return mc.f_91063_.lastHud().drawn;
    }

    /** The colour of the stamina bar's fill (its third fill, top right), or 0 when none is drawn. */
    private static int staminaColor(Minecraft mc) {
        List<Drawn> bar = hud(mc).stream().filter(d -> d.kind().equals("fill") && d.coords()[1] >= 7
                && d.coords()[3] <= 14 && d.coords()[0] > mc.guiWidth() - 90).toList();
        return bar.size() < 3 ? 0 : bar.get(2).color();
    }

    @Test
    void speedLinesAndStaminaColours(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Minecraft mc = a.mc;
        BooleanSupplier lines = () -> hud(mc).stream().anyMatch(d -> d.kind().equals("blit") && d.subject().toString().startsWith("dalmedex:textures/gui/speed/descent_"));
        key(mc, GLFW.GLFW_KEY_W, true);
        key(mc, GLFW.GLFW_KEY_SPACE, true);
        tick(mc, 100);
        key(mc, GLFW.GLFW_KEY_SPACE, false);
        assertFalse(lines.getAsBoolean());
        key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, true);
        mc.f_91074_.m_146926_(60f); // nose down at full throttle: the plunge draws the descent frames
        tick(mc, 4);
        assertEquals(0xFF5FD0FF, staminaColor(mc));
        assertTrue(tickUntil(mc, 60, lines));

        mc.f_91074_.m_146926_(0f);
        a.data().stamina = a.data().maxStamina * 0.2; // a tired mount
        tick(mc, 12);
        assertEquals(0xFFFFC44D, staminaColor(mc));
        assertTrue(tickUntil(mc, 60, () -> a.clientData().staminaExhausted));
        tick(mc, 1);
        assertEquals(0xFFFF5A5A, staminaColor(mc));
    }

    /** The fade, and the camera held on the cinematic's tripod while the player flies away from it. */
    @Test
    void cinematicFadeAndTripodDuringTpFly(@TempDir Path dir) {
        Minecraft mc = boot(dir);
        sendOut(mc, "charizard", player(mc), new Vec3(4.5, 64, 0.5), true);
        Play.type(mc, "tpfly 60 64 40");
        int w = mc.guiWidth(), h = mc.guiHeight();
        assertTrue(tickUntil(mc, 400, () -> CinematicClient.cameraAnchor() != null));
        tick(mc, 5);
        assertEquals(0.0, CinematicClient.cameraAnchor().m_82554_(mc.f_91063_.m_109153_().m_90583_()), 1e-6);
        assertTrue(mc.f_91074_.m_146892_().m_82554_(CinematicClient.cameraAnchor()) > 2);
        assertTrue(tickUntil(mc, 400, () -> hud(mc).stream().anyMatch(d -> d.kind().equals("fill")
                && d.coords()[2] == w && d.coords()[3] == h && (d.color() & 0xFFFFFF) == 0 && (d.color() >>> 24) > 200)));
        Play.type(mc, "tpfly cancel"); // leaves no fade behind for the next game
        assertTrue(tickUntil(mc, 200, () -> hud(mc).stream().noneMatch(d -> d.kind().equals("fill") && d.coords()[2] == w)));
    }
}
