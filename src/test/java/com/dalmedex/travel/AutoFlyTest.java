/*
 * Follows one /autofly trip on a ridden Charizard: a refusal while not mounted, the start, the
 * client's hint, a left-click view toggle, a refused /tpfly while the trip runs, and arrival near
 * x 80. A second trip is then cancelled by right-click. The wait loop is bounded both by
 * AutoFlightController.isActive and by a tick cap, and a 950 ms sleep comes before each command
 * after the first.
 */
package com.dalmedex.travel;

import static com.dalmedex.travel.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.AutoFlightController;
import com.dalmedex.flight.Rides;
import com.dalmedex.network.MessageAutoFlight;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /autofly typed while riding: lift-off, climb, cruise, glide-in landing; the clicks during it; its cancel. */
class AutoFlyTest {
    @Test
    void autoFlyLandsAtTheDestination(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity mon = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        type(mc, "autofly 80 64 0");
        assertEquals(text("message.dalmedex.tpfly_not_mounted"), last(mc));
        Rides.useOn(mc, mon);
        assertSame(mon, sp.m_20202_());

        // Waits 950 ms of wall time before the command, as the test does before each later one.
        Thread.sleep(950);
        type(mc, "autofly 80 64 0");
        assertEquals(text("message.dalmedex.tpfly_started"), last(mc));
        Rides.tick(mc, 2);
        assertTrue(shown(mc).contains(text("message.dalmedex.tpfly_hint")));   // the client sees the transit
        int before = sent().size();
        // Clicking the attack key mid-flight must send a TOGGLE_VIEW MessageAutoFlight; only
        // messages sent after before are searched.
        KeyMapping.m_90835_(mc.f_91066_.f_92096_.getKey());   // left-click: free view
        Rides.tick(mc, 1);
        assertTrue(sent().subList(before, sent().size()).stream()
                .anyMatch(s -> s.message() instanceof MessageAutoFlight m && m.action() == MessageAutoFlight.Action.TOGGLE_VIEW));
        Thread.sleep(950);
        type(mc, "tpfly 0 64 0");   // the other travel mode is refused meanwhile
        assertEquals(text("message.dalmedex.tpfly_already"), last(mc));

        double top = 0;
        // Up to 600 ticks, stopping once the controller reports the trip over; top keeps the
        // highest y seen on the way.
        for (int i = 0; i < 600 && AutoFlightController.isActive(sp); i++) {
            Rides.tick(mc, 1);
            top = Math.max(top, mon.m_20186_());
        }
        assertEquals(text("message.dalmedex.tpfly_arrived"), last(mc));
        // The trip must have climbed above y 70, then come down within 2 blocks of x 80.5 and 0.7
        // of y 64, still ridden and no longer flying.
        assertTrue(top > 70, "climbed to cruise, top " + top);
        assertEquals(80.5, mon.m_20185_(), 2.0);
        assertEquals(64, mon.m_20186_(), 0.7);
        assertSame(mon, sp.m_20202_());
        assertFalse(FlightDataProvider.getOrNull(mon).flying);

        Thread.sleep(950);
        type(mc, "autofly 0 64 0");
        // Three ticks let the second trip get under way before the use key cancels it.
        Rides.tick(mc, 3);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());   // right-click: cancel
        Rides.tick(mc, 1);
        assertEquals(text("message.dalmedex.tpfly_cancelled"), last(mc));
        assertFalse(AutoFlightController.isActive(sp));
        assertSame(mon, sp.m_20202_());
    }
}
