/*
 * Plays /tpfly from chat with a nearby Charizard: a refusal beyond the world border, one flight to
 * (60, 64, 40) checked through the MessageCinematic phases sent to the player, a cancel by
 * command, a cancel by right-click, leaving mid-flight by booting a fresh world, and the refusal
 * when the config disables the command. A 950 ms sleep comes before each start after the first
 * flight.
 */
package com.dalmedex.travel;

import static com.dalmedex.travel.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.client.CinematicClient;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.CinematicFlight;
import com.dalmedex.flight.Rides;
import com.dalmedex.network.MessageCinematic;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /tpfly typed by the player: the cinematic flight with their nearby flyer, its cancel and its refusals. */
class TpFlyTest {
    @Test
    void tpFlyCarriesThePlayerToTheDestination(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity mon = Rides.sendOut(mc, "charizard", sp, new Vec3(4.5, 64, 0.5), true);
        // A 400-wide border centred at the origin reaches 200 blocks out, so x 300 lies beyond it.
        sp.m_9236_().m_6857_().m_61917_(400);

        type(mc, "tpfly 300 64 0");   // beyond the 400-wide world border
        assertEquals(text("message.dalmedex.tpfly_unsafe_destination"), last(mc));
        int before = sent().size();
        type(mc, "tpfly 60 64 40");
        // The second call comes at once, while the first is still starting, and is refused.
        type(mc, "tpfly 60 64 40");   // within the start cooldown
        assertEquals(text("message.dalmedex.tpfly_already"), last(mc));
        // Ticks up to 400 times, until the arrived text is the newest line.
        for (int i = 0; i < 400 && !text("message.dalmedex.tpfly_arrived").equals(last(mc)); i++) Rides.tick(mc, 1);

        assertEquals(text("message.dalmedex.tpfly_arrived"), last(mc));
        // Keeps only the MessageCinematic packets sent to this player since before, in the order
        // they were sent.
        List<MessageCinematic> cine = sent().subList(before, sent().size()).stream()
                .filter(s -> s.to() == sp).map(s -> s.message())
                .filter(m -> m instanceof MessageCinematic).map(m -> (MessageCinematic) m).toList();
        // Phases 0 to 5 and then -1, the last of which marks the cinematic as no longer active.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, -1), cine.stream().map(MessageCinematic::phaseOrdinal).toList());
        assertTrue(cine.get(0).hasAnchor() && cine.get(4).hasAnchor());   // origin and destination tripods
        assertFalse(cine.get(6).active());
        // On arrival the player is on foot within 3 blocks of (60.5, 40.5), with the mount nearby
        // and the client's z matching the server's.
        assertNull(sp.m_20202_());
        assertEquals(60.5, sp.m_20185_(), 3.0);
        assertEquals(40.5, sp.m_20189_(), 3.0);
        assertEquals(60.5, mon.m_20185_(), 3.0);
        assertEquals(40.5, mc.f_91074_.m_20189_(), 3.0);

        Thread.sleep(950);
        type(mc, "tpfly 0 64 0");
        assertTrue(CinematicFlight.isActive(sp));
        assertNotNull(CinematicClient.cameraAnchor());   // the client holds the tripod shot
        type(mc, "tpfly cancel");
        assertEquals(text("message.dalmedex.tpfly_cancelled"), last(mc));
        assertFalse(CinematicFlight.isActive(sp));

        Thread.sleep(950);
        type(mc, "tpfly 0 64 0");
        // Waits up to 200 ticks for the client player to be riding.
        assertTrue(Rides.tickUntil(mc, 200, () -> mc.f_91074_.m_20159_()));   // picked up, the hint shows
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());   // the hint's right-click cancels too
        Rides.tick(mc, 1);
        assertFalse(CinematicFlight.isActive(sp));

        Thread.sleep(950);
        type(mc, "tpfly 0 64 0");
        assertNotNull(CinematicClient.cameraAnchor());
        // Booting a second world in a subdirectory must clear the camera anchor left by the flight
        // still running.
        Minecraft next = Rides.boot(dir.resolve("next"));   // left mid-flight: the next world's camera is its own
        assertNull(CinematicClient.cameraAnchor());
        // With tpFlyEnabled switched off in the config, the new world refuses the command.
        DalmeDexConfig.root().tpFlyEnabled = false;
        type(next, "tpfly 0 64 0");
        assertEquals(text("message.dalmedex.tpfly_disabled"), last(next));
    }
}
