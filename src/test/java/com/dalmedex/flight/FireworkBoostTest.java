/*
 * Checks that using a firework rocket while flying forward spends one rocket and starts a boost
 * whose counter the client also tracks. The boost must speed the mount up and play the launch
 * sound, and a second use during the boost must spend nothing. step measures one tick of movement
 * along x, and use clicks the use key and ticks once.
 */
package com.dalmedex.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.PRSounds;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Right-clicking with a firework rocket while flying. */
class FireworkBoostTest {
    /**
     * The rider faces +x, so this is the forward distance covered in one tick.
     */
    private static double step(Airborne a) {
        double x = a.mount.m_20185_();
        Rides.tick(a.mc, 1);
        return a.mount.m_20185_() - x;
    }

    private static void use(Airborne a) {
        KeyMapping.m_90835_(a.mc.f_91066_.f_92095_.getKey());
        Rides.tick(a.mc, 1);
    }

    @Test
    void rocketIsSpentForABoostThatTheClientCountsDown(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        a.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42688_, 2));
        Rides.key(a.mc, GLFW.GLFW_KEY_W, true);
        // Twenty ticks of W let the speed settle before the cruise step is measured.
        Rides.tick(a.mc, 20);
        double cruise = step(a);
        use(a);
        Rides.tick(a.mc, 8);
        assertEquals(1, a.player.m_21205_().m_41613_());
        assertTrue(a.clientData().fireworkBoostTicks > 20);
        // The client reads one above the server: it got the value a tick later, and both count
        // down by one per tick.
        assertEquals(a.data().fireworkBoostTicks + 1, a.clientData().fireworkBoostTicks);   // heard a tick later, counted alike
        assertTrue(step(a) > cruise * 1.5, "cruise " + cruise);
        assertTrue(a.player.m_284548_().sounds.stream().anyMatch(s -> s.sound() == PRSounds.BOOST_LAUNCH.get()));
        // While the boost runs another click spends nothing.
        use(a);
        assertEquals(1, a.player.m_21205_().m_41613_());
    }
}
