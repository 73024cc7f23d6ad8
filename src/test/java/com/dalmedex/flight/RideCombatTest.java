/*
 * Checks flight combat driven by the rider's keys. A steep dive rams a Pokémon in its path and
 * stomps one beside the landing, and a boosted sprint breaks a wall when block smashing is turned
 * on in config. stranger sends out a Tauros in a random UUID's party, so the targets are not the
 * rider's. played searches the sounds recorded on the server level.
 */
package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.PRSounds;
import java.nio.file.Path;
import java.util.UUID;
import kotlin.Unit;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Flight combat: the dive ram, the landing stomp and the block smash, from the rider's keys. */
class RideCombatTest {
    private static PokemonEntity stranger(Airborne a, Vec3 pos) {
        Pokemon p = new Pokemon();
        p.setSpecies(PokemonSpecies.INSTANCE.getByName("tauros"));
        Cobblemon.INSTANCE.getStorage().getParty(UUID.randomUUID()).add(p);
        return p.sendOut(a.player.m_284548_(), pos, null, e -> Unit.INSTANCE);
    }

    private static boolean played(Airborne a, net.minecraft.sounds.SoundEvent sound) {
        return a.player.m_284548_().sounds.stream().anyMatch(s -> s.sound() == sound);
    }

    @Test
    void steepDiveRamsWhatItHitsAndStompsAroundTheLanding(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Rides.key(a.mc, GLFW.GLFW_KEY_SPACE, true);
        Rides.tick(a.mc, 20);
        Rides.key(a.mc, GLFW.GLFW_KEY_SPACE, false);
        // One target straight ahead along +x at z 0.5, the other two blocks to the side at z 2.5.
        PokemonEntity inPath = stranger(a, new Vec3(5.5, 64, 0.5)), aside = stranger(a, new Vec3(5.5, 64, 2.5));
        // Pitch 80 points the rider almost straight down, which gives the steep dive.
        a.mc.f_91074_.m_146926_(80f);
        Rides.key(a.mc, GLFW.GLFW_KEY_W, true);
        // Waits for the client's copy of the flight data to report that flight ended.
        assertTrue(Rides.tickUntil(a.mc, 80, () -> !a.clientData().flying));
        // Five more ticks for the stomp's effects to land.
        Rides.tick(a.mc, 5);
        // Rammed on the way down, then the stomp on touchdown hurts the one beside and throws it away.
        assertTrue(inPath.m_21223_() < 20f && aside.m_21223_() < 20f);
        // It started at z 2.5, so more than 3.5 means it was pushed at least a block away.
        assertTrue(aside.m_20189_() > 3.5, "aside z " + aside.m_20189_());
        assertTrue(played(a, PRSounds.RAM_IMPACT.get()) && played(a, PRSounds.LANDING_STOMP.get()));
    }

    @Test
    void fastFlightSmashesTheWallAheadWhenMobGriefingIsOn(@TempDir Path dir) throws Exception {
        // The leading comma joins this member to the configVersion member that Airborne writes.
        Airborne a = new Airborne(dir, ",\"blockSmashEnabled\":true");
        var level = a.player.m_284548_();
        // A wall at x 30, from y 64 to 89 and z -4 to 4, across the mount's path.
        for (int y = 64; y < 90; y++) for (int z = -4; z <= 4; z++) level.m_46597_(new BlockPos(30, y, z), Blocks.f_50069_.m_49966_());
        a.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42688_, 2));
        Rides.key(a.mc, GLFW.GLFW_KEY_W, true);
        Rides.key(a.mc, GLFW.GLFW_KEY_LEFT_CONTROL, true);
        Rides.tick(a.mc, 10);
        // A rocket's boost takes the sprint past the smash speed; the wall ahead breaks as the mount reaches it.
        KeyMapping.m_90835_(a.mc.f_91066_.f_92095_.getKey());
        Rides.tick(a.mc, 45);
        int broken = 0;
        // More than four wall cells must be broken, and the mount must have passed x 31, beyond
        // the wall.
        for (int y = 64; y < 90; y++) for (int z = -4; z <= 4; z++) if (level.m_8055_(new BlockPos(30, y, z)).m_60795_()) broken++;
        assertTrue(broken > 4, "broken " + broken);
        assertTrue(a.mount.m_20185_() > 31);
        assertTrue(played(a, PRSounds.BLOCK_SMASH.get()));
        assertTrue(a.clientData().smashSlowdownTotalTicks > 0); // MessageSmashState reached the client
    }
}
