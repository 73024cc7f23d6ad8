/*
 * Runs /addmount from the player's chat while they look at a Pokémon: the command marks the
 * Pokémon they look at as saddled, writes a species entry into config/dalmedex.json and sends a
 * MessageSpeciesProfile to that player. The checks run in order on one Pikachu: no target, first
 * success, a repeat, and then a try after operator rights are removed and the saddle tag is
 * cleared.
 */
package com.dalmedex.travel;

import static com.dalmedex.travel.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.flight.Rides;
import com.dalmedex.flight.Saddle;
import com.dalmedex.network.MessageSpeciesProfile;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /addmount typed by the player while looking at a Pokémon. */
class AddMountTest {
    @Test
    void addMountSaddlesAndCreatesTheProfile(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        // Spawned 12 blocks along +z, so looking along -z points away from it.
        PokemonEntity mon = Rides.sendOut(mc, "pikachu", sp, new Vec3(0.5, 64, 12.5), false);

        look(mc, new Vec3(0, 0, -1));   // looking away: nothing
        type(mc, "addmount");
        assertEquals("Look at a Pokémon to make it a mount.", last(mc)); // English text from the lang file

        // Aims from the player's eyes at the centre of the Pikachu's bounding box.
        look(mc, mon.m_20191_().m_82399_().m_82546_(mc.f_91074_.m_146892_()));
        type(mc, "addmount");
        assertTrue(Saddle.isSaddled(mon.getPokemon()));
        var saved = JsonParser.parseString(Files.readString(dir.resolve("config/dalmedex.json")))
                .getAsJsonObject().getAsJsonObject("species").getAsJsonObject("pikachu");
        assertEquals("saddle", saved.get("origin").getAsString());
        // The profile message must name pikachu and be addressed to this player.
        assertTrue(sent().stream().anyMatch(s -> s.message() instanceof MessageSpeciesProfile p
                && p.speciesId().equals("pikachu") && s.to() == sp));

        type(mc, "addmount");
        assertEquals(text("message.dalmedex.already_saddled"), last(mc));

        mc.m_91092_().m_6846_().m_5750_(sp.m_36316_());   // no longer an operator: not allowed
        // Removing the dalmedex_saddled tag undoes the earlier saddle, so a success would show
        // again; it must not, since the player is no longer an operator.
        mon.getPokemon().getPersistentData().m_128473_("dalmedex_saddled");
        type(mc, "addmount");
        assertFalse(Saddle.isSaddled(mon.getPokemon()));
        assertNotEquals(text("message.dalmedex.already_saddled"), last(mc));
    }
}
