/*
 * Checks the right-click paths on a Pokémon: with the item in hand it saddles, and with an empty
 * hand on a saddled one it mounts. shown collects the chat text the client player received in
 * arrival order, and text resolves a key the same way, so messages compare as rendered strings.
 * strangers puts a Charizard in the party of a random UUID that belongs to no player in the game.
 * Clicks on it must change nothing.
 */
package com.dalmedex.event;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.flight.Rides;
import com.dalmedex.flight.Saddle;
import com.dalmedex.network.MessageIndividualProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saddling and mounting, from the player's right-click on their Pokémon. */
class SaddleMountTest {
    /**
     * Index checks below rely on each click adding at most one message.
     */
    private static List<String> shown(Minecraft mc) {
        return mc.f_91074_.messages.stream().map(Component::getString).toList();
    }

    /**
     * Resolved through the same Component path as the messages, so comparisons do not depend on
     * the wording.
     */
    private static String text(String key) {
        return Component.m_237115_(key).getString();
    }

    /** A Charizard of someone who is not the local player. */
    private static PokemonEntity strangers(Minecraft mc, ServerPlayer near, boolean saddled) {
        Pokemon p = new Pokemon();
        p.setSpecies(PokemonSpecies.INSTANCE.getByName("charizard"));
        Cobblemon.INSTANCE.getStorage().getParty(UUID.randomUUID()).add(p);
        // Saddled directly, without the item, when the test needs a stranger's mount that is ready
        // to ride.
        if (saddled) Saddle.setSaddled(p);
        PokemonEntity e = p.sendOut(near.m_284548_(), new Vec3(0.5, 64, 2.5), null, x -> Unit.INSTANCE);
        // One tick so the entity is in the world before it is clicked.
        Rides.tick(mc, 1);
        return e;
    }

    @Test
    void saddleWithTheItem(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity mon = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), false);
        PokemonEntity other = strangers(mc, sp, false);
        // Two of the item in the main hand, so spending exactly one leaves a count of 1 to check
        // after each later click.
        sp.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42450_, 2));
        Rides.tick(mc, 1);

        Rides.useOn(mc, mon);
        // The saddled state shows as the dalmedex-saddled aspect.
        assertTrue(mon.getAspects().contains("dalmedex-saddled"));
        assertEquals(1, sp.m_21205_().m_41613_());
        // Exactly one message so far; later assertions pick messages by position in this list.
        assertEquals(List.of(text("message.dalmedex.saddled")), shown(mc));
        assertTrue(sp.m_284548_().sounds.stream().anyMatch(s -> s.sound() == SoundEvents.f_12034_));

        Rides.useOn(mc, mon);   // already saddled: refused, no saddle used
        assertEquals(text("message.dalmedex.already_saddled"), shown(mc).get(1));
        assertEquals(1, sp.m_21205_().m_41613_());

        Rides.useOn(mc, other);   // another player's Pokémon: the click is not ours, nothing changes
        assertFalse(other.getAspects().contains("dalmedex-saddled"));
        assertEquals(1, sp.m_21205_().m_41613_());
        // Still two messages: the stranger's Pokémon produced none.
        assertEquals(2, shown(mc).size());

        // Pikachu is refused with a third message, and the count stays 1.
        Rides.useOn(mc, Rides.sendOut(mc, "pikachu", sp, new Vec3(-1.5, 64, 0.5), false));   // too small to ride
        assertEquals(text("message.dalmedex.too_small"), shown(mc).get(2));
        assertEquals(1, sp.m_21205_().m_41613_());
    }

    @Test
    void mountWithAnEmptyHand(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = Rides.player(mc);
        PokemonEntity mon = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        PokemonEntity other = strangers(mc, sp, true);
        // The size of this list before a click marks where that click's messages start.
        var sent = NetworkRegistry.channel(new ResourceLocation("dalmedex", "main")).sent();

        Rides.useOn(mc, other);   // someone else's: no ride
        assertNull(sp.m_20202_());

        int before = sent.size();
        Rides.useOn(mc, mon);
        assertSame(mon, sp.m_20202_());
        // Client and server hold separate entities, so the ride is compared by entity id.
        assertEquals(mon.m_19879_(), mc.f_91074_.m_20202_().m_19879_());
        assertTrue(FlightDataProvider.getOrNull(mon).mounted);
        Rides.tick(mc, 1);   // the flight state reaches the client on its next tick
        assertTrue(FlightDataProvider.getOrNull(mc.f_91074_.m_20202_()).mounted);
        // Only messages sent since the click are searched, for a MessageIndividualProfile
        // addressed to this player.
        assertTrue(sent.subList(before, sent.size()).stream()
                .anyMatch(s -> s.message() instanceof MessageIndividualProfile && s.to() == sp));
    }
}
