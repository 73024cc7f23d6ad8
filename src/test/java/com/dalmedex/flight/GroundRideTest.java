package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Riding on the ground, from the keys the rider holds. */
class GroundRideTest {
    private static PokemonEntity ride(Minecraft mc, String species) {
        PokemonEntity mon = Rides.sendOut(mc, species, Rides.player(mc), new Vec3(2.5, 64, 0.5), true);
        Rides.useOn(mc, mon);
        mc.f_91074_.m_146922_(-90f);   // seated facing the mount's way, the rider turns to +x
        return mon;
    }

    /** Highest y the mount reaches within the ticks. */
    private static double peak(Minecraft mc, PokemonEntity mon, int ticks) {
        double top = mon.m_20186_();
        for (int i = 0; i < ticks; i++) { Rides.tick(mc, 1); top = Math.max(top, mon.m_20186_()); }
        return top;
    }

    @Test
    void walkSprintJumpAndTurn(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mon = ride(mc, "tauros");   // faces +x, as the rider looked at it
        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        Rides.tick(mc, 10);
        double x0 = mon.m_20185_();
        Rides.tick(mc, 10);
        double walked = mon.m_20185_() - x0;
        assertFalse(mon.m_20142_());
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, true);   // ACCELERATE
        Rides.tick(mc, 10);
        x0 = mon.m_20185_();
        Rides.tick(mc, 10);
        assertTrue(walked > 3, "walked " + walked);
        assertTrue(mon.m_20185_() - x0 > 1.8 * walked, "sprinted " + (mon.m_20185_() - x0) + " walked " + walked);
        assertTrue(mon.m_20142_());
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, false);
        Rides.key(mc, GLFW.GLFW_KEY_W, false);
        Rides.tick(mc, 10);
        assertFalse(mon.m_20142_());

        Rides.key(mc, GLFW.GLFW_KEY_SPACE, true);
        assertTrue(peak(mc, mon, 15) > 65, "jump");
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        Rides.tick(mc, 5);

        // D turns the rider (per frame, in real time) and the mount follows; it does not slide sideways.
        float yaw = mc.f_91074_.m_146908_();
        double z = mon.m_20189_();
        Rides.key(mc, GLFW.GLFW_KEY_D, true);
        for (int i = 0; i < 8; i++) { Thread.sleep(50); Rides.tick(mc, 1); }
        assertTrue(mc.f_91074_.m_146908_() - yaw > 15, "turned " + (mc.f_91074_.m_146908_() - yaw));
        assertTrue(mon.m_146908_() - yaw > 10, "mount turned " + (mon.m_146908_() - yaw));
        assertEquals(z, mon.m_20189_(), 0.01);
    }

    @Test
    void highJumpChargesWhileSpaceIsHeld(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mon = ride(mc, "luxray");   // HIGH_JUMP, cannot fly
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, true);
        Rides.tick(mc, 11);
        assertEquals(64.0, mon.m_20186_(), 1e-6);   // charging, still on the ground
        int half = barWidth(mc);
        Rides.tick(mc, 14);
        assertTrue(half > 40 && half < 70 && barWidth(mc) > 95, half + " then " + barWidth(mc));
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        assertTrue(peak(mc, mon, 20) > 67, "high jump");
        assertEquals(-1, barWidth(mc));
    }

    /** Width of the jump charge bar's fill on the last HUD frame (the third fill), or -1 when none is drawn. */
    private static int barWidth(Minecraft mc) {
        List<GuiGraphics.Drawn> fills = mc.f_91063_.lastHud().drawn.stream().filter(d -> d.kind().equals("fill")).toList();
        return fills.size() < 3 ? -1 : fills.get(2).coords()[2] - fills.get(2).coords()[0];
    }
}
