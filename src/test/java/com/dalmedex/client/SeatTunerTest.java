/*
 * Checks the seat tuner as a rider would use it, clicking, typing and pressing keys on the drawn
 * screen. The log records the snapshot request and reply, the debounced patch and its ack, species
 * saves to the local file or the server, operator gating of the GLOBAL scope, and the ability
 * editor's toggles. The helpers share the `mc` and `mount` fields, and every test calls
 * rideAndOpen first, because the other helpers read those fields. rideAndOpen also clears the send
 * log, so index 0 of each message type is the first one the tuner caused.
 */
package com.dalmedex.client;

import static com.dalmedex.client.Gui.sent;
import static com.dalmedex.travel.Play.sent;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.flight.Rides;
import com.dalmedex.network.*;
import com.dalmedex.profile.IndividualProfile;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The seat tuner from ';' while riding: snapshot, debounced patch, local species save, global scope, ability editor. */
class SeatTunerTest {
    private Minecraft mc;
    private PokemonEntity mount;

    /**
     * Boots, mounts a flyer, clears the log, then presses ';'. Three ticks let the open request
     * and state reply pass before the screen is asserted.
     */
    private void rideAndOpen(Path dir) {
        mc = Rides.boot(dir);
        mount = Rides.rideFlyer(mc);
        sent().clear();
        Gui.key(mc, GLFW.GLFW_KEY_SEMICOLON);
        Rides.tick(mc, 3);
        assertInstanceOf(SeatTunerScreen.class, mc.f_91080_);
    }

    /** Clicks "+" on the first value row (seatOffsetX), then waits out the autosave debounce. */
    private void plusFirstRow() throws InterruptedException {
        // The filter x > 300 and y >= 60 selects the right-hand stepper of the topmost value row
        // and skips any "+" drawn above the rows; clicking 1 and 2 pixels in lands inside the
        // glyph.
        int[] plus = Gui.frame(mc).stream().filter(d -> "+".equals(d.subject()) && d.coords()[0] > 300 && d.coords()[1] >= 60)
                .findFirst().orElseThrow().coords();
        Gui.click(mc, plus[0] + 1, plus[1] + 2);
        // 850 ms outlasts the autosave debounce, and the ticks then carry the patch to the server
        // and its reply back.
        Thread.sleep(850);
        Rides.tick(mc, 3);
    }

    private void clickScope() {
        // The label changes with the scope, so it is matched only by its prefix; each click moves
        // to the next scope.
        int[] at = Gui.frame(mc).stream().filter(d -> String.valueOf(d.subject()).startsWith("Scope:")).findFirst().orElseThrow().coords();
        Gui.click(mc, at[0] + 4, at[1] + 2);
    }

    private IndividualProfile stored() {
        return IndividualProfile.read(mount.getPokemon().getPersistentData());
    }

    @Test
    void individualPatchAndSpeciesLocalSave(@TempDir Path dir) throws Exception {
        rideAndOpen(dir);
        MessageTunerState state = sent(MessageTunerState.class).get(0);
        assertEquals(sent(MessageTunerOpen.class).get(0).requestId(), state.requestId());
        assertTrue(state.canEdit() && state.speciesId().equals("charizard"));

        plusFirstRow();
        MessageProfilePatch patch = sent(MessageProfilePatch.class).get(0);
        assertFalse(patch.global());
        assertEquals(patch.requestId(), sent(MessageProfileAck.class).get(0).requestId());
        assertEquals(mount.getPokemon().getUuid(), sent(MessageIndividualProfile.class).get(0).pokemonUuid());
        // A single "+" step from zero leaves 0.01.
        assertEquals(0.01, stored().overridesView().get("seatOffsetX").getAsDouble(), 1e-9);
        assertNotNull(Gui.find(mc, "Saved (revision " + stored().revision() + ")"));

        // The Passenger anchor's marker dust shows on the mount, where its locator is.
        Gui.click(mc, "Seat");
        // Clearing first means only dust spawned while the Seat view is open is checked, and all
        // of it must fall within 4 blocks of the mount.
        mc.f_91073_.particles.clear();
        Rides.tick(mc, 2);
        assertFalse(mc.f_91073_.particles.isEmpty());
        assertTrue(mc.f_91073_.particles.stream().allMatch(p -> mount.m_20182_().m_82554_(new Vec3(p.x(), p.y(), p.z())) < 4));
        Gui.click(mc, "Passenger");
        Gui.click(mc, "Grab"); // back to Seat

        clickScope(); // INDIVIDUAL -> SPECIES_LOCAL
        plusFirstRow();
        Gui.key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.f_91080_);
        var cfg = JsonParser.parseString(Files.readString(dir.resolve("config/dalmedex.json"))).getAsJsonObject();
        assertEquals(0.01, cfg.getAsJsonObject("species").getAsJsonObject("charizard").get("seatOffsetX").getAsDouble(), 1e-9);
        // The SPECIES_LOCAL step only rewrote dalmedex.json and sent nothing, so the patch count
        // is still one.
        assertEquals(1, sent(MessageProfilePatch.class).size());
    }

    @Test
    void globalScopeNeedsOpAndConfirmation(@TempDir Path dir) throws Exception {
        rideAndOpen(dir);
        clickScope();
        // Two clicks from INDIVIDUAL reach GLOBAL for an operator, and that step opens a confirm
        // screen instead of switching at once.
        clickScope(); // SPECIES_LOCAL -> GLOBAL asks first
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        Gui.click(mc, "Yes");
        assertInstanceOf(SeatTunerScreen.class, mc.f_91080_);
        plusFirstRow();
        assertTrue(sent(MessageProfilePatch.class).get(0).global());
        // A GLOBAL patch is sent back out as a species profile whose JSON holds the new value.
        MessageSpeciesProfile species = sent(MessageSpeciesProfile.class).get(0);
        assertEquals("charizard", species.speciesId());
        assertEquals(0.01, JsonParser.parseString(species.json()).getAsJsonObject().get("seatOffsetX").getAsDouble(), 1e-9);
        // A number typed into the tapped value cell is held to the field's range, as the steppers hold it.
        Gui.click(mc, "0.01");
        Gui.type(mc, "99");
        Gui.key(mc, GLFW.GLFW_KEY_ENTER);
        Thread.sleep(850);
        Rides.tick(mc, 3);
        species = sent(MessageSpeciesProfile.class).get(sent(MessageSpeciesProfile.class).size() - 1);
        assertEquals(4.0, JsonParser.parseString(species.json()).getAsJsonObject().get("seatOffsetX").getAsDouble(), 1e-9);

        Gui.key(mc, GLFW.GLFW_KEY_ESCAPE);
        mc.m_91092_().m_6846_().m_5750_(Rides.player(mc).m_36316_()); // no longer an operator
        Gui.key(mc, GLFW.GLFW_KEY_SEMICOLON);
        Rides.tick(mc, 3);
        clickScope();
        clickScope(); // a non-op skips GLOBAL
        // Two clicks from INDIVIDUAL end back at INDIVIDUAL for a non-operator.
        assertNotNull(Gui.find(mc, "Scope: This Pokémon"));
    }

    @Test
    void abilityEditorFromFooterChangesTheProfile(@TempDir Path dir) throws Exception {
        rideAndOpen(dir);
        Gui.click(mc, "Abilities...");
        assertInstanceOf(AbilityEditorScreen.class, mc.f_91080_);
        // The toggles turn Lava on, Water on, Fly off and Dive on; the label's mark flips, so "✗
        // Dive" is then drawn as "✔ Dive".
        for (String toggle : new String[] {"✗ Lava", "✗ Water", "✔ Fly", "✗ Dive"}) Gui.click(mc, toggle);
        assertNotNull(Gui.find(mc, "✔ Dive"));
        // No label is matched here; the traits box is clicked at the horizontal centre, 262 pixels
        // down.
        Gui.click(mc, mc.f_91080_.f_96543_ / 2, 262); // traits box
        Gui.type(mc, "fast, heavy");
        Gui.click(mc, "Done");
        assertInstanceOf(SeatTunerScreen.class, mc.f_91080_);
        Thread.sleep(850);
        Rides.tick(mc, 3);
        var o = stored().overridesView();
        assertEquals("[\"LAND\",\"WATER\",\"LAVA\"]", o.get("environments").toString()); // FLY off took AIR with it, not LAVA
        assertEquals("[\"SWIM\",\"DIVE\",\"JUMP\",\"SPRINT\"]", o.get("abilities").toString()); // DIVE brings SWIM
        // "fast, heavy" is split at the comma, trimmed and upper-cased into two traits.
        assertEquals("[\"FAST\",\"HEAVY\"]", o.get("traits").toString());
    }
}
