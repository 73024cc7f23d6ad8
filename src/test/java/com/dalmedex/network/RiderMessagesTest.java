/*
 * Drives mounting and carrying through the client input a player would use: Cobblemon's interact
 * wheel, opened by UUID and clicked at a screen point, and key taps followed by ticks. wheelMount
 * and carryKey each end with two ticks, so the server's result and any reply reach the client
 * before the asserts that follow. lastMessage reads the newest chat line, or null if there is
 * none. The carry test grabs, drops, grabs again and dismounts in that order, all watched through
 * one mount's FlightData, whose carriedEntityId follows the held entity.
 */
package com.dalmedex.network;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUIKt;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.Rides;
import com.dalmedex.flight.Saddle;
import java.nio.file.Path;
import java.util.UUID;
import kotlin.Unit;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The rider's messages from their real starts: the wheel's Mount, the carry key (the boost's MessageBoostState: flight/FireworkBoostTest). */
class RiderMessagesTest {

    /** Opens Cobblemon's interact wheel on the entity and clicks the bottom-left slot, where the mod's Mount sits. */
    private static void wheelMount(Minecraft mc, Entity target) {
        mc.m_91152_(InteractWheelGUIKt.createPokemonInteractGui(target.m_20148_(), false));
        // Clicks at a quarter of the width and three quarters of the height, in the bottom-left
        // quadrant: on an 800x600 screen that is (200, 450). Button 0 is a left click.
        mc.f_91080_.m_6375_(mc.f_91080_.f_96543_ / 4.0, mc.f_91080_.f_96544_ * 3 / 4.0, 0);
        Rides.tick(mc, 2);
    }

    /** Taps the carry key (G) and plays two ticks. */
    private static void carryKey(Minecraft mc) {
        Rides.key(mc, GLFW.GLFW_KEY_G, true);
        // Press and release both happen before any tick, so the key counts as a single tap, not a
        // hold.
        Rides.key(mc, GLFW.GLFW_KEY_G, false);
        Rides.tick(mc, 2);
    }

    private static String lastMessage(Minecraft mc) {
        var shown = mc.f_91074_.messages;
        // Returns null on an empty list, so a missing message fails the equality check instead of
        // throwing.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getString();
    }

    @Test
    void wheelMountSeatsTheOwnerAndRefusesAnotherPlayersPokemon(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        Pokemon theirs = new Pokemon();
        theirs.setSpecies(PokemonSpecies.INSTANCE.getByName("charizard"));
        // Added to a party under a random UUID, so this Charizard belongs to someone other than
        // the test player.
        Cobblemon.INSTANCE.getStorage().getParty(UUID.randomUUID()).add(theirs);
        Saddle.setSaddled(theirs);
        // Spawned 5 blocks west of the player's own mount, so each one can be targeted separately
        // by its UUID.
        PokemonEntity other = theirs.sendOut(sp.m_284548_(), new Vec3(-2.5, 64, 0.5), null, e -> Unit.INSTANCE);
        PokemonEntity mine = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);

        wheelMount(mc, other);
        // Refused: the player stays unseated and the not_owner text is the newest line.
        assertNull(sp.m_20202_());
        assertEquals(Component.m_237115_("message.dalmedex.not_owner").getString(), lastMessage(mc));

        wheelMount(mc, mine);
        // A successful mount also closes the wheel screen.
        assertNull(mc.f_91080_);
        assertSame(mine, sp.m_20202_());
        // Compared by UUID, because the client's copy of the mount is a separate object from the
        // server entity.
        assertEquals(mine.m_20148_(), mc.f_91074_.m_20202_().m_20148_());
        assertTrue(FlightDataProvider.getOrNull(mine).mounted);
    }

    @Test
    void carryKeyGrabsTheEntityInFrontAndDropsIt(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        PokemonEntity mount = Rides.rideFlyer(mc);
        ServerPlayer sp = Rides.player(mc);
        Pokemon wild = new Pokemon();
        wild.setSpecies(PokemonSpecies.INSTANCE.getByName("pikachu"));
        // Has no owner, and is spawned 4 blocks along z from the flyer.
        PokemonEntity target = wild.sendOut(sp.m_284548_(), new Vec3(2.5, 64, 4.5), null, e -> Unit.INSTANCE);
        // Five ticks let the new target reach the client before the carry key looks for it.
        Rides.tick(mc, 5);
        FlightData d = FlightDataProvider.getOrNull(mount);

        carryKey(mc);
        assertSame(mount, target.m_20202_());
        // carriedEntityId holds the target's network id; after the drop below it is 0, meaning
        // nothing is carried.
        assertEquals(target.m_19879_(), d.carriedEntityId);

        carryKey(mc);
        assertNull(target.m_20202_());
        assertEquals(0, d.carriedEntityId);
        // Dropping the target leaves the rider seated.
        assertSame(mount, sp.m_20202_());

        // Grabbed again, it is set down when the rider gets off (sneak + use).
        carryKey(mc);
        assertSame(mount, target.m_20202_());
        // Shift is held while the use key is clicked once: sneak plus use is the dismount input,
        // and it must also set the carried entity down.
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 2);
        assertNull(sp.m_20202_());
        assertNull(target.m_20202_());
    }
}
