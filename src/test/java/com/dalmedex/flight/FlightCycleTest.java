/*
 * Plays a whole flight from the rider's keys, checking the server FlightData d, the messages sent
 * and the HUD at each stage. Stages run in order on the same mount, each starting where the last
 * left off. They are takeoff, level flight with W, climbing with Space, Ctrl to accelerate and
 * drain stamina, then Shift to dive until the mount lands at y 64 with the rider still on. actions
 * extracts each MessageRideInput's action from the channel's sent list, which shows which requests
 * the client made.
 */
package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.PRSounds;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.network.MessageRideInput;
import com.dalmedex.network.MessageRideInput.Action;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** A rider's whole flight on a Charizard: takeoff, forward, climb, sprint on stamina, dive and landing on touchdown. */
class FlightCycleTest {
    /**
     * Order is kept, so the last action other than NONE is the latest request.
     */
    private static List<Action> actions(List<SimpleChannel.Sent> sent) {
        return sent.stream().filter(s -> s.message() instanceof MessageRideInput).map(s -> ((MessageRideInput) s.message()).action()).toList();
    }

    @Test
    void riderFliesAndLands(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity m = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        Rides.useOn(mc, m);
        mc.f_91074_.m_146922_(-90f);   // seated facing the mount's way, the rider turns to +x
        mc.f_91074_.m_146926_(0f);
        FlightData d = FlightDataProvider.getOrNull(m);
        List<SimpleChannel.Sent> sent = NetworkRegistry.channel(new ResourceLocation("dalmedex", "main")).sent();
        Rides.tick(mc, 2);

        // Space jumps; Space again in the air asks for the takeoff, and the mount lifts into flight.
        for (int i = 0; i < 12 && !d.takeoff; i++) { Rides.key(mc, GLFW.GLFW_KEY_SPACE, i % 4 < 2); Rides.tick(mc, 1); }
        // The loop presses Space for two ticks and releases it for two, giving a jump and then a
        // press in the air. It can end mid-press, hence the release here.
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        assertTrue(actions(sent).contains(Action.TAKEOFF_REQUEST));
        // Takeoff sets d.takeoff first; flying follows within at most 40 ticks.
        for (int i = 0; i < 40 && !d.flying; i++) Rides.tick(mc, 1);
        assertTrue(d.flying);
        double y = m.m_20186_();
        // Above 66 means at least two blocks over the ground at 64.
        assertTrue(y > 66, "y " + y);

        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        double x = m.m_20185_();
        Rides.tick(mc, 10);
        // Over one block along +x in ten ticks, losing at most a block of height.
        assertTrue(m.m_20185_() - x > 1 && m.m_20186_() > y - 1, "forward " + m.m_20182_());
        // W alone leaves stamina full.
        assertEquals(d.maxStamina, d.stamina);   // no drain without the accelerator

        Rides.key(mc, GLFW.GLFW_KEY_SPACE, true);
        y = m.m_20186_();
        Rides.tick(mc, 10);
        assertTrue(m.m_20186_() - y > 2, "climb " + (m.m_20186_() - y));
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);

        Rides.key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, true);   // ACCELERATE drains stamina; the HUD bar shows it
        Rides.tick(mc, 10);
        assertTrue(d.accelerating && d.stamina < d.maxStamina - 5, "stamina " + d.stamina);
        assertTrue(Rides.clientData(mc).stamina < d.maxStamina - 5);
        // The bar starts 88 pixels left of the GUI's right edge. The search looks for a fill 5
        // pixels tall starting there and narrower than 80 pixels.
        int left = mc.guiWidth() - 88;
        assertTrue(mc.f_91063_.lastHud().drawn.stream().anyMatch(f -> f.kind().equals("fill") && f.coords()[0] == left
                && f.coords()[3] - f.coords()[1] == 5 && f.coords()[2] - left < 80));
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, false);
        Rides.key(mc, GLFW.GLFW_KEY_W, false);

        // Shift dives; on touchdown it lands: LAND_REQUEST, landing sound.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        y = m.m_20186_();
        Rides.tick(mc, 5);
        assertTrue(y - m.m_20186_() > 1, "dive " + (y - m.m_20186_()));
        // Up to 60 ticks for the dive to reach the ground and end flight.
        for (int i = 0; i < 60 && d.flying; i++) Rides.tick(mc, 1);
        assertFalse(d.flying);
        // Landed back on the ground at exactly y 64.
        assertEquals(64.0, m.m_20186_(), 1e-6);
        // The last action sent other than NONE must be the land request.
        assertEquals(Action.LAND_REQUEST, actions(sent).stream().filter(a -> a != Action.NONE).reduce((a, b) -> b).orElseThrow());
        assertTrue(sp.m_284548_().sounds.stream().anyMatch(s -> s.sound() == PRSounds.FLY_LAND.get()));
        // Landing keeps the rider on the mount.
        assertSame(m, sp.m_20202_());
    }
}
