/*
 * Drives a booted client and server to check profile messages: at login the player gets one
 * species profile per configured species and one roster sync, and re-sending a mount sends its
 * individual profile once the client tracks it. The test then strips the server's copy and mounts.
 * The owner gets a confirm screen, and answering "Yes" restores the override from the local file.
 * The two static `sent` imports overload by arity: the no-argument one is the full send log with
 * addressees, and the one-argument one is the messages of a given type.
 */
package com.dalmedex.client;

import static com.dalmedex.client.Gui.sent;
import static com.dalmedex.travel.Play.sent;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.flight.Rides;
import com.dalmedex.network.*;
import com.dalmedex.profile.IndividualProfile;
import com.dalmedex.profile.ProfileAuthority;
import java.nio.file.Files;
import java.nio.file.Path;
import kotlin.Unit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Profiles reach the client on login and on tracking; a profile only the local copy has is offered for upload. */
class ProfileSyncTest {
    @Test
    void loginTrackingAndUploadIfEmpty(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        // The expected count comes from the loaded config's species map, so adding a preset does
        // not break it; the `to() == sp` filter keeps out messages meant for other players.
        assertEquals(DalmeDexConfig.root().species.size(), sent().stream().filter(s -> s.to() == sp && s.message() instanceof MessageSpeciesProfile).count());
        assertEquals(1, sent().stream().filter(s -> s.to() == sp && s.message() instanceof MessageRosterSync).count());

        PokemonEntity first = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        // The seatOffsetY patch of 1.25 is what the upload must bring back at the end; recall then
        // sendOut gives a new entity, so a fresh tracking send can be observed.
        assertTrue(ProfileAuthority.patchIndividual(sp, first, "{\"set\":{\"seatOffsetY\":1.25}}").ok());
        first.getPokemon().recall();
        // Clearing the log here makes index 0 of the individual-profile messages the one sent on
        // tracking.
        sent().clear();
        PokemonEntity mount = first.getPokemon().sendOut(sp.m_284548_(), new Vec3(2.5, 64, 0.5), null, e -> Unit.INSTANCE);
        Rides.tick(mc, 2);
        assertEquals(mount.m_19879_(), sent(MessageIndividualProfile.class).get(0).entityId()); // on tracking it
        // The local copy is keyed by the Pokémon's UUID, which outlives the entity id that changes
        // on each send-out.
        assertTrue(Files.readString(dir.resolve("config/dalmedex_individual.json")).contains(mount.getPokemon().getUuid().toString()));

        // The server loses the profile; mounting tells the owner, who is asked and uploads the local copy.
        mount.getPokemon().getPersistentData().m_128473_(IndividualProfile.NBT_KEY);
        // The profile key was just removed, so the server has no individual profile when this
        // mount is attempted.
        FlightLifecycle.attemptMount(mount, sp);
        Rides.tick(mc, 2);
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        Gui.click(mc, "Yes");
        Rides.tick(mc, 2);
        assertNull(mc.f_91080_);
        // Because the key was removed above, a value of 1.25 here can only come from the client's
        // upload.
        assertEquals(1.25, IndividualProfile.read(mount.getPokemon().getPersistentData()).overridesView().get("seatOffsetY").getAsDouble(), 1e-9);
    }
}
