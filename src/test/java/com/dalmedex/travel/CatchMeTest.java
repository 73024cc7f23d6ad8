/*
 * Covers two rescues in turn with one Charizard: a player dropped six blocks above it lands
 * seated, and after dismounting and being moved apart, sneak plus F calls it across 41 blocks to
 * seat the player again.
 */
package com.dalmedex.travel;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.flight.Rides;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** A falling player caught by their flyer, and calling it back from afar with sneak+F. */
class CatchMeTest {
    @Test
    void callAndCatch(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity flyer = Rides.sendOut(mc, "charizard", sp, new Vec3(-20.5, 70, 0.5), true);
        // With gravity off the flyer stays at y 70 while the player falls onto it.
        flyer.m_20242_(true);
        sp.m_6021_(-20.5, 76, 0.5);   // falling onto their hovering flyer
        // Ticks up to 40 times, stopping when the player is seated.
        for (int i = 0; i < 40 && sp.m_20202_() == null; i++) Rides.tick(mc, 1);
        assertSame(flyer, sp.m_20202_());

        sp.m_8127_();
        sp.m_6021_(0.5, 64, 0.5);
        flyer.m_6021_(-40.5, 64, 0.5);
        Rides.tick(mc, 5);
        // Shift is held over the F tap and the next tick, so the server receives the press as
        // sneak plus F.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.key(mc, GLFW.GLFW_KEY_F, true);
        Rides.key(mc, GLFW.GLFW_KEY_F, false);
        Rides.tick(mc, 1);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Up to 200 ticks for the flyer to cover the distance and seat the player.
        for (int i = 0; i < 200 && sp.m_20202_() == null; i++) Rides.tick(mc, 1);
        assertSame(flyer, sp.m_20202_());   // the selected party slot came over and seated the player
        // The flyer must end within 3 blocks of x 0.5, where the player stands.
        assertEquals(0.5, flyer.m_20185_(), 3.0);
        assertEquals(flyer.m_19879_(), mc.f_91074_.m_20202_().m_19879_());
    }
}
